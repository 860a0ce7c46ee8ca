package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: a
 * plain SQLite table of video rows with the columns the app reads, and the media scanner's part
 * (scan) that adds a row for each file of a folder.
 */
public class MediaStoreStub extends ContentProvider {

	private SQLiteDatabase mDb;

	/** Registers the stand-in under the "media" authority. */
	public static void install() {
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
	}

	/** Adds a row for each file below the folder, as the media scanner would. */
	public static void scan(Context context, File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(context, file);
				continue;
			}
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			ContentValues values = new ContentValues();
			values.put("title", dot > 0 ? name.substring(0, dot) : name);
			values.put("_data", file.getAbsolutePath());
			values.put("date_added", file.lastModified() / 1000);
			values.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
			values.put("bucket_display_name", folder.getName());
			context.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT, duration INTEGER,"
				+ " date_added INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is ignored here, so every uri reads and writes the one video table, unlike
		// MediaStore, which keeps separate collections.
		return mDb.query("video", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "video/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert("video", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("video", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("video", values, selection, selectionArgs);
	}
}
