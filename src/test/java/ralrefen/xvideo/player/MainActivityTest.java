/*
 * Robolectric tests of the main screen's four drawer pages, which are videos, folders, favorites
 * and last viewed, and of its spinner, row menus and search box. Each test gets a freshly set-up
 * activity from start(). The helpers read the grid titles after draining the main looper, pick a
 * spinner entry, and tap a row's menu button to capture the intent it starts. shown is static so
 * that other test classes can read any activity's grid with it.
 */
package ralrefen.xvideo.player;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import ralrefen.xvideo.player.app.SettingsActivity;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Constant;
import ralrefen.xvideo.player.model.Track;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends WithVideos {

	private UniX_MainActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(UniX_MainActivity.class).setup().get();
	}

	/** The titles the grid shows. */
	static List<String> shown(android.app.Activity activity) {
		// Loads and adapter updates are posted to the main looper, so they must run before the
		// grid's children are read.
		shadowOf(getMainLooper()).idle();
		GridView grid = activity.findViewById(R.id.grid);
		List<String> titles = new ArrayList<>();
		// Only rows laid out as child views are read, not the adapter's full count.
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private void select(int position) {
		Spinner spinner = main.findViewById(R.id.spinner);
		spinner.setSelection(position);
		shadowOf(getMainLooper()).idle();
	}

	private Intent tapAndMenu(int position) {
		GridView grid = main.findViewById(R.id.grid);
		grid.getChildAt(position).findViewById(R.id.menuButton).performClick();
		// Robolectric returns null here if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void videosPageShowsTheVideosAndARowMenuOpensTheVideoMenu() {
		// With the default sort the videos come in the order beach, talk, mountain.
		assertEquals(List.of("beach", "talk", "mountain"), shown(main));
		Intent menu = tapAndMenu(1);
		assertEquals(UniX_MenuActivitymain.class.getName(), menu.getComponent().getClassName());
		Track track = menu.getParcelableExtra("EXTRA_TRACK");
		assertEquals(track("talk").getPath(), track.getPath());
		assertEquals("Work", track.getChannelTitle());
	}

	@Test
	public void sortOrderIsShownAndStored() {
		// Spinner position 2 reverses that order and is kept both in the static field and in
		// preferences under PREF_SEARCH_ORDERS.
		select(2);
		assertEquals(List.of("mountain", "talk", "beach"), shown(main));
		assertEquals(2, UniX_BaseActivity.sSortOrder);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constant.PREF_SEARCH_ORDERS, 0));
	}

	@Test
	public void drawerOpensFromHomeAndPicksThePage() {
		ListView drawer = main.findViewById(R.id.drawer);
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, drawer.getVisibility());
		shadowOf(getMainLooper()).idle();
		assertEquals("Folders", ((TextView) drawer.getChildAt(1)).getText().toString());
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("Folders", main.getTitle().toString());
		// A null view is passed because only the position matters; entry 4 opens settings rather
		// than switching the page.
		drawer.performItemClick(null, 4, 4);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void foldersPageShowsThePickedFolder() {
		// Page 1 is folders; its spinner lists the folders with "Holiday" first, and picking entry
		// 1 shows the other folder.
		main.onNavigationDrawerItemSelected(1);
		Spinner spinner = main.findViewById(R.id.spinner);
		assertEquals("Holiday", spinner.getItemAtPosition(0));
		assertEquals(List.of("beach", "mountain"), shown(main));
		select(1);
		assertEquals(List.of("talk"), shown(main));
	}

	@Test
	public void favoritesPageShowsThePickedPlaylistAndItsMenu() {
		MySql.addToPlaylist(main, track("beach"), "");
		MySql.addToPlaylist(main, track("talk"), "Road");
		// "Road" is created only after a track was added to it, and still appears as spinner entry
		// 1 beside the default playlist named "".
		MySql.createPlaylist(main, "Road");
		main.onNavigationDrawerItemSelected(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.sortButton).getVisibility());
		assertEquals(List.of("beach"), shown(main));
		select(1);
		assertEquals(List.of("talk"), shown(main));
		Intent menu = tapAndMenu(0);
		// The row menu is told which playlist the row came from, so that its move and remove
		// actions act on that playlist.
		assertEquals("Road", menu.getStringExtra("EXTRA_PLAYLIST_NAME"));
		assertEquals(track("talk").getId(), ((Track) menu.getParcelableExtra("EXTRA_TRACK")).getId());

		// A move in a menu is broadcast; the page reloads.
		MySql.moveToPlaylist(main, track("beach"), "Road");
		// The broadcast makes the page reload; the moved track is listed after the one already in
		// "Road".
		main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
		assertEquals(List.of("talk", "beach"), shown(main));
	}

	@Test
	public void lastViewedPageShowsNewestFirstAndPlaysWithoutRecording() {
		MySql.addToLastView(main, track("mountain"));
		MySql.addToLastView(main, track("beach"));
		main.onNavigationDrawerItemSelected(3);
		// The last-viewed page has no spinner, and it lists the most recently added track first.
		assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
		assertEquals(List.of("beach", "mountain"), shown(main));
		GridView grid = main.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent player = shadowOf(main).getNextStartedActivity();
		// Playing from this list is flagged, and the unchanged order shows that the tap did not
		// record the track again.
		assertTrue(player.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false));
		assertEquals(List.of("beach", "mountain"), lastViewed());
	}

	@Test
	public void searchListsTheTitlesThatContainTheText() {
		CursorAdapter adapter = (CursorAdapter) ((AutoCompleteTextView) main.findViewById(R.id.search)).getAdapter();
		// The query runs directly on the test thread. "OUNT" matches only "mountain", so the match
		// ignores case and looks inside titles.
		Cursor cursor = adapter.runQueryOnBackgroundThread("OUNT");
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("mountain", adapter.convertToString(cursor).toString());
		cursor.close();
	}
}
