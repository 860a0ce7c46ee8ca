/*
 * Robolectric tests of playback. They check that opening a video records it as last viewed unless
 * it came from that list, and that without the built-in viewer the file goes to another app or a
 * toast explains there is none. They also check that completion moves to the folder's next video
 * only when switching is on, that the volume is kept across players, and that the player's menu
 * gets the playing track. Player screens are built directly from an intent carrying the track.
 */
package ralrefen.xvideo.player;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends WithVideos {

	private static UniX_PlayerActivity player(Track track) {
		Intent intent = new Intent(app(), UniX_PlayerActivity.class).putExtra("EXTRA_TRACK", track);
		return Robolectric.buildActivity(UniX_PlayerActivity.class, intent).setup().get();
	}

	private static String playing(UniX_PlayerActivity player) {
		// The shadow reports the path the VideoView was last told to play.
		return shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
	}

	@Test
	public void openVideoStartsThePlayerAndRecordsTheTrackFirst() {
		MySql.addToLastView(app(), track("mountain"));
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track("beach"), false, null);
		menu.findViewById(R.id.menuOpenVideo).performClick();
		UniX_PlayerActivity player = next(menu, UniX_PlayerActivity.class);
		assertEquals(track("beach").getPath(), playing(player));
		// The track is recorded before the player starts, as the newest entry, ahead of
		// "mountain".
		assertEquals(List.of("beach", "mountain"), lastViewed());

		// Opened from the last viewed list: not recorded again.
		Intent fromLastView = new Intent(app(), UniX_MenuActivitymain.class)
				.putExtra("EXTRA_TRACK", track("mountain")).putExtra("EXTRA_FROM_LAST_VIEW", true);
		menu = Robolectric.buildActivity(UniX_MenuActivitymain.class, fromLastView).setup().get();
		menu.findViewById(R.id.menuOpenVideo).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("EXTRA_FROM_LAST_VIEW", false));
		assertEquals(List.of("beach", "mountain"), lastViewed());
	}

	@Test
	public void withoutTheBuiltInViewerAnotherAppGetsTheFile() {
		// With no app yet able to take ACTION_VIEW for the file, isCanLaunchIntent finds nothing
		// and the cannot_share toast is shown.
		UniX_BaseActivity.isBUiltInVideoViewer = false;
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track("beach"), false, null);
		menu.findViewById(R.id.menuOpenVideo).performClick();
		assertEquals(menu.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(track("beach").getPath())), "video/*");
		// Registering a match for that exact intent makes the package query non-empty, so the
		// intent is started.
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		menu = menu(UniX_MenuActivitymain.class, track("beach"), false, null);
		menu.findViewById(R.id.menuOpenVideo).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("video/*", started.getType());
		assertEquals(track("beach").getPath(), started.getData().getPath());
	}

	@Test
	public void completionPlaysTheNextVideoOfTheFolderOnlyWhenSwitching() {
		// With sort order 1, "mountain" follows "beach" in their folder and nothing follows
		// "mountain", so the second completion closes the player.
		UniX_BaseActivity.sSortOrder = 1;
		UniX_PlayerActivity player = player(track("beach"));
		player.onCompletion(null);
		assertEquals(track("mountain").getPath(), playing(player));
		// Moving on to the next video records it as last viewed.
		assertEquals("mountain", lastViewed().get(0));
		player.onCompletion(null);
		assertTrue(player.isFinishing());

		// With switching off, even the first completion just closes the player.
		UniX_BaseActivity.isSwitchNextVideo = false;
		player = player(track("beach"));
		player.onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void volumeIsKeptAndTheMenuGetsThePlayingTrack() {
		UniX_PlayerActivity player = player(track("talk"));
		SeekBar volume = player.findViewById(R.id.volume);
		// The volume starts at 100. A change is stored in MyApp, so the next player opens at 40.
		assertEquals(100, volume.getProgress());
		volume.setProgress(40);
		assertEquals(40, MyApp.getInstance().getPlayerVolumVideo());
		assertEquals(40, ((SeekBar) player(track("talk")).findViewById(R.id.volume)).getProgress());

		player.findViewById(R.id.menuButton).performClick();
		UniX_MenuActivity menu = next(player, UniX_MenuActivity.class);
		// The menu knows it was opened from the player, gets the playing track, and stays open.
		assertTrue(menu.getIntent().getBooleanExtra("EXTRA_IS_FROM_PLAYER", false));
		assertEquals(track("talk").getId(), ((Track) menu.getIntent().getParcelableExtra("EXTRA_TRACK")).getId());
		assertFalse(menu.isFinishing());
	}
}
