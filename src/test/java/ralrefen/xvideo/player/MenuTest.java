/*
 * Robolectric tests of the per-video menus and the playlist screens they open: adding to
 * favorites, making, picking and moving between playlists, removing, renaming, deleting, sharing,
 * the info dialog and the icon menu's star. Results are checked in the stored tables through the
 * base class helpers and in MyApp's favorite state. confirm() presses the positive button of the
 * newest dialog and then drains the main looper, so that any work the press posted has run. Where
 * a result may only appear later, the tests wait on a condition instead of asserting at once.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends WithVideos {

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Without this, work posted by the click would not have run before the assertions that
		// follow.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void addToFavoritesGoesThroughThePlaylistScreen() throws Exception {
		Track track = track("beach");
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track, false, null);
		menu.findViewById(R.id.menuAddToFavorite).performClick();
		UniX_MoveToPlaylistActivity screen = next(menu, UniX_MoveToPlaylistActivity.class);
		screen.findViewById(R.id.ok).performClick();
		// The screen finishes once the add is done, so the table is read only after that.
		await(screen::isFinishing);
		assertEquals(List.of("beach"), favorites(""));
		assertTrue(MyApp.getInstance().isFavorite(track));

		// Already there: refused, with its toast.
		screen = Robolectric.buildActivity(UniX_MoveToPlaylistActivity.class, screen.getIntent()).setup().get();
		screen.findViewById(R.id.ok).performClick();
		await(screen::isFinishing);
		assertEquals("beach " + screen.getString(R.string.cannot_add_into_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("beach"), favorites(""));
	}

	@Test
	public void newPlaylistIsMadeAndPickedOnThePlaylistScreen() throws Exception {
		UniX_MoveToPlaylistActivity screen = menu(UniX_MoveToPlaylistActivity.class, track("talk"), false, null);
		screen.findViewById(R.id.newButton).performClick();
		// Peeked rather than taken, so that next() can still open the screen, and the request is
		// kept to deliver the result against.
		Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
		UniX_MakePlaylistActivity make = next(screen, UniX_MakePlaylistActivity.class);
		EditText name = make.findViewById(R.id.titleEdit);
		// A name made only of spaces counts as empty: the screen stays open and shows the
		// empty_field toast.
		name.setText("   ");
		make.findViewById(R.id.ok).performClick();
		assertFalse(make.isFinishing());
		assertEquals(make.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		name.setText(" Road ");
		make.findViewById(R.id.ok).performClick();
		assertTrue(make.isFinishing());
		Intent result = shadowOf(make).getResultIntent();
		// The name comes back trimmed from " Road " to "Road".
		assertEquals("Road", result.getStringExtra("EXTRA_ALBUM_TITLE"));

		// Delivering the result creates the playlist, which then becomes the list's only entry;
		// picking it adds the track and closes the screen.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		ListView list = screen.findViewById(R.id.grid);
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		await(screen::isFinishing);
		assertEquals(List.of("talk"), favorites("Road"));

		// A second playlist of the same name is refused.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		await(() -> screen.getString(R.string.playlist_created_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void moveToOtherPlaylistLeavesTheOldOneAndTellsTheMainScreen() throws Exception {
		Track track = track("beach");
		MySql.addToPlaylist(app(), track, "");
		MySql.createPlaylist(app(), "Road");
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track, true, "");
		menu.findViewById(R.id.moveFavorite).performClick();
		Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
		UniX_MoveToOtherPlaylistActivity screen = next(menu, UniX_MoveToOtherPlaylistActivity.class);
		ListView list = screen.findViewById(R.id.grid);
		// The track's current playlist "" is left out, so only "Road" is offered.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A move leaves the old playlist and fills the new one, unlike an add.
		assertEquals(List.of(), favorites(""));
		assertEquals(List.of("beach"), favorites("Road"));

		// The menu finishes on the OK result and broadcasts ACTION_UPDATE_MAIN_FAVORITE, which the
		// main screen reloads on.
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
		assertEquals("ACTION_UPDATE_MAIN_FAVORITE", shadowOf(menu).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void removeLeavesOnlyTheNamedPlaylistAndNullLeavesAll() throws Exception {
		Track track = track("beach");
		MySql.addToPlaylist(app(), track, "");
		MySql.addToPlaylist(app(), track, "Road");
		menu(UniX_MenuActivitymain.class, track, true, "Road").findViewById(R.id.menuRemoveToFavorite).performClick();
		confirm();
		await(() -> favorites("Road").isEmpty());
		assertEquals(List.of("beach"), favorites(""));
		// Removing from "Road" only keeps the "" row, so the track is still a favorite.
		assertTrue(MyApp.getInstance().isFavorite(track));

		// A null playlist name removes the track from every playlist, which clears its favorite
		// state.
		menu(UniX_MenuActivitymain.class, track, true, null).findViewById(R.id.menuRemoveToFavorite).performClick();
		confirm();
		await(() -> !MyApp.getInstance().isFavorite(track));
		assertEquals(List.of(), favorites(""));
	}

	@Test
	public void renameChangesThePlaylistAndLastViewedTitle() throws Exception {
		Track track = track("beach");
		MySql.addToPlaylist(app(), track, "");
		MySql.addToLastView(app(), track);
		menu(UniX_MenuActivitymain.class, track, true, "").findViewById(R.id.menuEditFavorite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.titleEdit)).setText("  Sea ");
		confirm();
		// The new title is trimmed to "Sea" and is written to both the playlist row and the
		// last-viewed row.
		await(() -> favorites("").equals(List.of("Sea")) && lastViewed().equals(List.of("Sea")));
	}

	@Test
	public void deleteRemovesTheFileAndItsRowsOrSaysItCannot() throws Exception {
		Track track = track("talk");
		MySql.addToPlaylist(app(), track, "");
		MySql.addToLastView(app(), track);
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track, true, "");
		menu.findViewById(R.id.menuDelete).performClick();
		confirm();
		assertTrue(menu.isFinishing());
		// A delete removes the file itself, and then the track's rows in the video list, the
		// favorites and the last-viewed list.
		assertFalse(new File(track.getPath()).exists());
		assertEquals(List.of("beach", "mountain"), videoTitles());
		assertEquals(List.of(), favorites(""));
		assertEquals(List.of(), lastViewed());
		assertFalse(MyApp.getInstance().isFavorite(track));

		// The file is now gone, so the second delete fails: the menu stays open and shows the
		// cannot_delete_file toast.
		menu = menu(UniX_MenuActivitymain.class, track, false, null);
		menu.findViewById(R.id.menuDelete).performClick();
		confirm();
		assertFalse(menu.isFinishing());
		assertEquals(menu.getString(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFromBothMenusOffersTheVideoApps() throws Exception {
		ComponentName player = new ComponentName("org.example.share", "ShareVideo");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("video/*");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(player, filter);
		Activity menu = menu(UniX_MenuActivitymain.class, track("beach"), false, null);
		menu.findViewById(R.id.menuShareLink).performClick();
		Intent sent = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", sent.getType());
		menu = menu(UniX_MenuActivity.class, track("beach"), false, null);
		menu.findViewById(R.id.linshare).performClick();
		sent = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", sent.getType());
	}

	@Test
	public void infoShowsTheFileSize() {
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track("beach"), false, null);
		menu.findViewById(R.id.menuInfo).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Sizes are given to one decimal place, so 4.9 KB means the fixture file holds between
		// 4967 and 5068 bytes.
		assertTrue(message, message.contains("Size: 4.9 KB"));
	}

	@Test
	public void iconMenuFavoriteButtonFollowsTheFavoriteState() throws Exception {
		Track track = track("beach");
		UniX_MenuActivity menu = menu(UniX_MenuActivity.class, track, false, null);
		ImageView star = menu.findViewById(R.id.imgfav);
		// The star follows the favorite state. With the track not yet a favorite it shows
		// menu_favorite and a tap opens the playlist screen. Once the track is in "", it shows the
		// hover drawable and a tap asks before removing it.
		assertEquals(R.drawable.menu_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		menu.findViewById(R.id.linfav).performClick();
		next(menu, UniX_MoveToPlaylistActivity.class);

		MySql.addToPlaylist(app(), track, "");
		menu = menu(UniX_MenuActivity.class, track, false, null);
		star = menu.findViewById(R.id.imgfav);
		assertEquals(R.drawable.menu_favorite_hover, shadowOf(star.getDrawable()).getCreatedFromResId());
		menu.findViewById(R.id.linfav).performClick();
		confirm();
		await(() -> !MyApp.getInstance().isFavorite(track));
	}
}
