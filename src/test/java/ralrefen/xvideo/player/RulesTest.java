/*
 * Tests of the data rules in MySql, of the settings and favorites that MyApp reads at start, of
 * Track's parcelling, and of MyUtils' time and size text at its boundaries. Each test works on the
 * base class's fixture videos and checks results through the stored tables or MyApp.
 */
package ralrefen.xvideo.player;

import android.content.ContentValues;
import android.os.Parcel;
import android.preference.PreferenceManager;

import org.junit.Test;

import java.io.File;
import java.util.List;

import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MyProvider;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Constant;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends WithVideos {

	@Test
	public void playlistNamesMustBeNewAndNotEmpty() {
		// An empty name is refused, and so is a second playlist with the same name.
		assertFalse(MySql.createPlaylist(app(), ""));
		assertTrue(MySql.createPlaylist(app(), "Road"));
		assertFalse(MySql.createPlaylist(app(), "Road"));
	}

	@Test
	public void aTrackIsOncePerPlaylistAndAFavoriteUntilItLeavesTheLast() {
		Track track = track("beach");
		assertTrue(MySql.addToPlaylist(app(), track, ""));
		// A track can be in a playlist only once. It stays a favorite while it is in any playlist,
		// as the two removals show.
		assertFalse(MySql.addToPlaylist(app(), track, ""));
		assertTrue(MySql.addToPlaylist(app(), track, "Road"));
		MySql.removeFavorite(app(), track, "");
		assertTrue(MyApp.getInstance().isFavorite(track));
		MySql.removeFavorite(app(), track, "Road");
		assertFalse(MyApp.getInstance().isFavorite(track));
	}

	@Test
	public void aMissingFileIsNotRemovedFromTheTables() {
		Track track = track("talk");
		MySql.addToPlaylist(app(), track, "");
		new File(track.getPath()).delete();
		// The file is deleted first, so removeMedia reports failure and every row stays as it was.
		assertFalse(MySql.removeMedia(app(), track.getId(), track.getPath()));
		assertEquals(List.of("talk"), favorites(""));
		assertEquals(List.of("beach", "mountain", "talk"), videoTitles());
	}

	@Test
	public void startReadsTheSettingsAndTheFavorites() {
		ContentValues row = new ContentValues();
		row.put("track_id", "77");
		row.put("type", "media");
		row.put("playlist_name", "");
		// The row is written straight through the provider, bypassing MySql, so that only
		// onCreate's re-read can make it known to MyApp.
		app().getContentResolver().insert(MyProvider.FAVORITE_URI, row);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("layout", "1")
				.putBoolean("sleep_mode_off", true).putInt(Constant.PREF_SEARCH_ORDERS, 2).commit();
		MyApp.getInstance().onCreate();
		assertTrue(MyApp.getInstance().isFavoriteChannel("77"));
		assertEquals(1, UniX_BaseActivity.sLayout);
		assertEquals(2, UniX_BaseActivity.sSortOrder);
		assertTrue(UniX_BaseActivity.isSleepMode);
	}

	@Test
	public void everyTrackFieldSurvivesParcelling() {
		Track track = track("beach");
		Parcel parcel = Parcel.obtain();
		track.writeToParcel(parcel, 0);
		// The parcel must be rewound before reading, or createFromParcel would start at its end.
		parcel.setDataPosition(0);
		Track copy = Track.CREATOR.createFromParcel(parcel);
		assertEquals(List.of(track.getId(), track.getTitle(), track.getPath(), track.getType(), track.getDuration(),
						track.getPublisgedAt(), track.getChannelId(), track.getChannelTitle()),
				List.of(copy.getId(), copy.getTitle(), copy.getPath(), copy.getType(), copy.getDuration(),
						copy.getPublisgedAt(), copy.getChannelId(), copy.getChannelTitle()));
	}

	@Test
	public void timesAndSizesAreWrittenAtTheirEdges() {
		assertEquals("0:00", MyUtils.secondsToString(0));
		// 3599 has no whole hour, so it is written as minutes and seconds: 59:59.
		assertEquals("59:59", MyUtils.secondsToString(3599));
		assertEquals("1:00:00", MyUtils.secondsToString(3600));
		assertEquals("1023 B", MyUtils.getFileSizeString(1023));
		// 1024 goes through the loop once, giving 1.0 KB.
		assertEquals("1.0 KB", MyUtils.getFileSizeString(1024));
		assertEquals("1.0 MB", MyUtils.getFileSizeString(1024 * 1024));
		// 1024 to the fourth power is divided three times; the loop stops at GB, the last unit, so
		// the result reads 1024.0 GB.
		assertEquals("1024.0 GB", MyUtils.getFileSizeString(1024L * 1024 * 1024 * 1024));
	}
}
