/*
 * Stores playlists, favorites and last viewed videos in one SQLite database behind a content
 * provider. Every operation takes its table name from the URI's first path segment, passes the
 * caller's selection, projection and sort straight through, and notifies observers of that URI
 * after each insert, delete and update.
 */
package ralrefen.xvideo.player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's playlists, favorites and last viewed videos; the table is the uri's first path segment.
 */
public class MyProvider extends ContentProvider {

	public static final String AUTHORITY = "ralrefen.xvideo.player.db.MyProvider";
	public static final Uri PLAYLIST_URI = Uri.parse("content://" + AUTHORITY + "/playlist");
	public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + "/favorite");
	public static final Uri LASTVIEW_URI = Uri.parse("content://" + AUTHORITY + "/lastview");

	/**
	 * Columns shared by favorite and lastview, so MySql.trackValues and MySql.initTrack work on
	 * both tables.
	 */
	private static final String TRACK_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT, track_name TEXT, "
			+ "stream TEXT, type TEXT, artwork TEXT, track_duration TEXT, publishedAt TEXT, channel_id TEXT, channel_title TEXT";

	private DbHelper mHelper;

	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "xvideo.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// playlist_name is UNIQUE, so inserting an existing name fails and insert returns
			// null.
			db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_name TEXT UNIQUE)");
			// favorite rows also carry their playlist name, with "" for the default favorites, and
			// a sort position that defaults to 0.
			db.execSQL("CREATE TABLE favorite (" + TRACK_COLUMNS + ", playlist_name TEXT, position INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE lastview (" + TRACK_COLUMNS + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors from query are registered on this URI, so the notifyChange calls below reach
		// them.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, such as a UNIQUE conflict. Then no change
		// is announced and null is returned.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		// Observers are notified even when nothing matched and the count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
