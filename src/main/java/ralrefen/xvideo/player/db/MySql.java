/*
 * Wraps the playlist, favorite and last viewed operations of MyProvider and keeps MyApp's
 * in-memory favorites map in step with the favorite table. Every row access goes through the
 * content resolver, so each change notifies MyProvider's observers. Tracks move between Track
 * objects and table rows through trackValues and initTrack, which cover the same eight columns.
 */
package ralrefen.xvideo.player.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.model.Track;

/**
 * Playlist, favorite and last viewed operations through MyProvider.
 */
public class MySql {

	/** False for an empty or existing name. */
	public static boolean createPlaylist(Context context, String name) {
		// The existence check runs before the insert. The insert can still fail on the UNIQUE
		// column, and then false is returned as well.
		if (TextUtils.isEmpty(name) || count(context, MyProvider.PLAYLIST_URI, "playlist_name=?", name) > 0) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("playlist_name", name);
		return context.getContentResolver().insert(MyProvider.PLAYLIST_URI, values) != null;
	}

	/** "" is the default favorites. False when the track is already in that playlist. */
	public static boolean addToPlaylist(Context context, Track track, String playlistName) {
		// The same track may sit in several playlists. Only a second copy in the same playlist is
		// refused.
		if (count(context, MyProvider.FAVORITE_URI, "track_id=? AND playlist_name=?", track.getId(), playlistName) > 0
				|| !insertFavorite(context, track, playlistName)) {
			return false;
		}
		MyApp.getInstance().addToFavoriteMap(track);
		return true;
	}

	/** The track leaves every playlist and is put in the named one. */
	public static boolean moveToPlaylist(Context context, Track track, String playlistName) {
		// Every row of the track is deleted first, including the one in the default favorites "",
		// so after the insert only one row remains.
		context.getContentResolver().delete(MyProvider.FAVORITE_URI, "track_id=?", new String[]{track.getId()});
		boolean moved = insertFavorite(context, track, playlistName);
		if (moved) {
			MyApp.getInstance().addToFavoriteMap(track);
		}
		return moved;
	}

	/** Removes the track from that playlist, or from all when the name is null. */
	public static void removeFavorite(Context context, Track track, String playlistName) {
		String[] args = trackArgs(track, playlistName);
		context.getContentResolver().delete(MyProvider.FAVORITE_URI, trackSelection(args), args);
		// The map entry is dropped only when no playlist holds the track any longer. Removing it
		// from one of two playlists keeps the entry.
		if (count(context, MyProvider.FAVORITE_URI, "track_id=?", track.getId()) == 0) {
			MyApp.getInstance().removeFromFavoriteMap(track);
		}
	}

	/** New title in that playlist (all when null) and in the last viewed list. */
	public static void renameFavorite(Context context, Track track, String playlistName, String newTitle) {
		ContentValues values = new ContentValues();
		values.put("track_name", newTitle);
		String[] args = trackArgs(track, playlistName);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(MyProvider.FAVORITE_URI, values, trackSelection(args), args);
		// The last viewed row is renamed whatever playlist is given.
		resolver.update(MyProvider.LASTVIEW_URI, values, "track_id=?", new String[]{track.getId()});
	}

	/** Deletes the file, then its MediaStore, favorite and last viewed rows. */
	public static boolean removeMedia(Context context, String id, String path) {
		// The rows are removed only after the file itself is deleted. If the file deletion fails,
		// nothing changes and false is returned.
		if (!new File(path).delete()) {
			return false;
		}
		String[] args = {id};
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", args);
		resolver.delete(MyProvider.FAVORITE_URI, "track_id=?", args);
		resolver.delete(MyProvider.LASTVIEW_URI, "track_id=?", args);
		MyApp.getInstance().removeFromFavoriteMap(id);
		return true;
	}

	/** Puts the track first in the last viewed list, once. */
	public static void addToLastView(Context context, Track track) {
		ContentResolver resolver = context.getContentResolver();
		// Deleting first keeps one row per track. The new insert gets a higher AUTOINCREMENT _id,
		// so the main screen's "_id DESC" order lists it first.
		resolver.delete(MyProvider.LASTVIEW_URI, "track_id=?", new String[]{track.getId()});
		resolver.insert(MyProvider.LASTVIEW_URI, trackValues(track));
	}

	/** Fills MyApp's favorites map from the favorite table. */
	public static void initFavoriteMap(Context context) {
		MyApp app = MyApp.getInstance();
		// Clearing first lets a repeat call rebuild the map instead of adding to it. A track in
		// several playlists is added once per row.
		app.clearFavoriteMap();
		Cursor cursor = context.getContentResolver().query(MyProvider.FAVORITE_URI, new String[]{"track_id", "type"}, null, null, null);
		while (cursor.moveToNext()) {
			app.addToFavoriteMap(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
	}

	/** The Track of a favorite or lastview row. */
	public static Track initTrack(Cursor cursor) {
		Track track = new Track();
		// Columns are found by name, so the method works with a null projection that returns every
		// column, as the main screen's queries use.
		track.setId(cursor.getString(cursor.getColumnIndex("track_id")));
		track.setTitle(cursor.getString(cursor.getColumnIndex("track_name")));
		track.setPath(cursor.getString(cursor.getColumnIndex("stream")));
		track.setType(cursor.getString(cursor.getColumnIndex("type")));
		track.setDuration(cursor.getString(cursor.getColumnIndex("track_duration")));
		track.setPublisgedAt(cursor.getString(cursor.getColumnIndex("publishedAt")));
		track.setChannelId(cursor.getString(cursor.getColumnIndex("channel_id")));
		track.setChannelTitle(cursor.getString(cursor.getColumnIndex("channel_title")));
		return track;
	}

	private static boolean insertFavorite(Context context, Track track, String playlistName) {
		ContentValues values = trackValues(track);
		values.put("playlist_name", playlistName);
		// The new row's position is the playlist's row count before the insert, which places it at
		// the end. For example, with rows at positions 0 and 2 it gets 2, and the tie is broken by
		// _id.
		values.put("position", count(context, MyProvider.FAVORITE_URI, "playlist_name=?", playlistName));
		return context.getContentResolver().insert(MyProvider.FAVORITE_URI, values) != null;
	}

	private static ContentValues trackValues(Track track) {
		ContentValues values = new ContentValues();
		values.put("track_id", track.getId());
		values.put("track_name", track.getTitle());
		values.put("stream", track.getPath());
		values.put("type", track.getType());
		values.put("track_duration", track.getDuration());
		values.put("publishedAt", track.getPublisgedAt());
		values.put("channel_id", track.getChannelId());
		values.put("channel_title", track.getChannelTitle());
		return values;
	}

	private static String[] trackArgs(Track track, String playlistName) {
		// A null playlist gives one argument, so the selection matches the track in every
		// playlist.
		return playlistName == null ? new String[]{track.getId()} : new String[]{track.getId(), playlistName};
	}

	private static String trackSelection(String[] args) {
		// The selection follows the argument count, so the placeholders always match the values
		// trackArgs produced.
		return args.length == 1 ? "track_id=?" : "track_id=? AND playlist_name=?";
	}

	private static int count(Context context, Uri uri, String selection, String... args) {
		// Only _id is read, because the count of matching rows is all that is needed.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
