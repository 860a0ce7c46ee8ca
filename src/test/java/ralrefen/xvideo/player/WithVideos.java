/*
 * Base class for the Robolectric tests. Before each test it registers the MediaStore stub, writes
 * three files into a fresh temporary folder and scans them into the stub. It then overwrites each
 * row's duration and date added, so every sort order is fixed. The static helpers all go through
 * the application's content resolver: they read video rows as Track objects, read single columns
 * of the favorites, last viewed and video tables, start activities with the extras the menus
 * expect, and poll the main looper for background results. videos() must have run before any
 * helper that reads video rows.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.MediaStoreStub;
import ralrefen.xvideo.player.adapter.VideoAdapter;
import ralrefen.xvideo.player.db.MyProvider;
import ralrefen.xvideo.player.model.Track;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: videos Holiday/beach, Holiday/mountain and Work/talk of 5000 bytes each, with the tables' helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithVideos {

	/**
	 * JUnit gives each test its own folder and deletes it afterwards, so the scans of separate
	 * tests never see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();


	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Orders: date added beach, talk, mountain; title beach, mountain, talk; duration mountain, talk, beach. */
	@Before
	public void videos() throws IOException {
		// The stub must be registered before scan, because scan inserts its rows through the
		// resolver.
		MediaStoreStub.install();
		File root = tmp.newFolder("videos");
		for (String path : new String[]{"Holiday/beach.mp4", "Holiday/mountain.mp4", "Work/talk.mp4"}) {
			File file = new File(root, path);
			// Creates the Holiday and Work folders; scan gives each folder its own bucket, so the
			// videos fall into two buckets.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[5000]);
			}
		}
		// scan takes date_added from the file times, which are nearly equal here, and the stub
		// sets no duration at all. The setRow calls below replace both with fixed numbers.
		MediaStoreStub.scan(app(), root);
		// beach has date_added 300, the highest value, so a newest-first order starts with beach,
		// then talk (200), then mountain (100).
		setRow("beach", 90000, 300);
		setRow("mountain", 30000, 100);
		setRow("talk", 60000, 200);
	}

	/**
	 * Updates every row with this title; scan strips the extension, so "beach" matches beach.mp4.
	 */
	private static void setRow(String title, long duration, long dateAdded) {
		ContentValues values = new ContentValues();
		values.put("duration", duration);
		values.put("date_added", dateAdded);
		app().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "title=?", new String[]{title});
	}

	public static Track track(String title) {
		// If several rows share the title, the first row the query returns is used.
		Cursor cursor = UniX_MainActivity.queryVideos(app(), "title=?", new String[]{title});
		cursor.moveToFirst();
		Track track = VideoAdapter.initTrack(cursor);
		cursor.close();
		return track;
	}

	/**
	 * Only the one column is projected and read as a string; an empty result gives an empty list,
	 * and the cursor is closed on every exit.
	 */
	public static List<String> column(Uri uri, String column, String selection, String[] args, String order) {
		List<String> values = new ArrayList<>();
		try (Cursor cursor = app().getContentResolver().query(uri, new String[]{column}, selection, args, order)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		}
		return values;
	}

	public static List<String> favorites(String playlist) {
		// Rows with an equal position fall back to insertion order.
		return column(MyProvider.FAVORITE_URI, "track_name", "playlist_name=?", new String[]{playlist}, "position, _id");
	}

	public static List<String> lastViewed() {
		// Newest insert first.
		return column(MyProvider.LASTVIEW_URI, "track_name", null, null, "_id DESC");
	}

	public static List<String> videoTitles() {
		return column(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title", null, null, "title");
	}

	public static <T extends Activity> T menu(Class<T> type, Track track, boolean favorite, String playlist) {
		Intent intent = new Intent(app(), type).putExtra("EXTRA_TRACK", track)
				.putExtra("EXTRA_IS_FAVORITE", favorite).putExtra("EXTRA_PLAYLIST_NAME", playlist);
		// setup drives the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next intent that Robolectric recorded as started from this activity, then
		// checks that it targets the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the background work has made the condition true. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds with a 10 ms pause each, so about five seconds plus looper time
		// before failing. The pause gives background threads time to finish, and idle runs the
		// callbacks they have posted to the main thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met");
	}
}
