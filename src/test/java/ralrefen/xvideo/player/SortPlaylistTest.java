/*
 * Tests the playlist sort screen from start to finish. It fills playlist "Road" with three tracks,
 * opens UniX_SortPlaylistActivity on it and drags the first row onto the last one. It then checks
 * the order in three places: the rows on screen, the stored favorites after the activity pauses,
 * and the main screen's playlist view. Between those checks it swaps in a fresh cursor to show
 * that the adapter follows whatever order its cursor gives.
 */
package ralrefen.xvideo.player;

import android.content.Intent;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ralrefen.xvideo.player.adapter.DragListAdapter;
import ralrefen.xvideo.player.db.MySql;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SortPlaylistTest extends WithVideos {

	/**
	 * Idles the main looper first so that pending layout and adapter updates have run. Only rows
	 * that currently have child views are read, so rows scrolled out of view would be missing from
	 * the list.
	 */
	private static List<String> rows(ListView list) {
		shadowOf(getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static void drag(ListView list, int from, int to) {
		// One pixel below the top edge of the target row, so the drop lands inside row `to`. That
		// row must already be laid out, or getChildAt returns null.
		float y = list.getChildAt(to).getTop() + 1;
		// A STARTED event followed by a DROP at the same point; `from` travels inside both events.
		list.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 1, y, 0, 0, 0, from, null, null, null, null, false));
		list.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 1, y, 0, 0, 0, from, null, null, null, null, false));
	}

	@Test
	public void dropReordersTheRowsAndTheOrderIsStoredAndShown() throws Exception {
		for (String title : new String[]{"beach", "mountain", "talk"}) {
			MySql.addToPlaylist(app(), track(title), "Road");
		}
		Intent intent = new Intent(app(), UniX_SortPlaylistActivity.class).putExtra("EXTRA_PLAYLIST_NAME", "Road");
		ActivityController<UniX_SortPlaylistActivity> sort = Robolectric.buildActivity(UniX_SortPlaylistActivity.class, intent).setup();
		// The cast holds only if the activity's content view is the ListView itself.
		ListView list = (ListView) ((ViewGroup) sort.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(List.of("beach", "mountain", "talk"), rows(list));
		// Moving row 0 (beach) onto row 2 puts beach last and shifts mountain and talk up one
		// place.
		drag(list, 0, 2);
		assertEquals(List.of("mountain", "talk", "beach"), rows(list));
		sort.pause();
		// favorites sorts by position before _id, so this checks the stored positions rather than
		// the insertion order.
		assertEquals(List.of("mountain", "talk", "beach"), favorites("Road"));

		// A new cursor starts from its own order again.
		DragListAdapter adapter = (DragListAdapter) list.getAdapter();
		// Sorting by _id ignores the stored positions, so this cursor returns the insertion order,
		// beach, mountain, talk.
		adapter.swapCursor(app().getContentResolver().query(ralrefen.xvideo.player.db.MyProvider.FAVORITE_URI, null,
				"playlist_name=?", new String[]{"Road"}, "_id"));
		assertEquals(List.of("beach", "mountain", "talk"), rows(list));

		MySql.createPlaylist(app(), "Road");
		UniX_MainActivity main = Robolectric.buildActivity(UniX_MainActivity.class).setup().get();
		main.onNavigationDrawerItemSelected(2);
		((android.widget.Spinner) main.findViewById(R.id.spinner)).setSelection(1);
		// The main screen must list the dragged order, which shows that it reads the positions
		// saved by the sort screen.
		assertEquals(List.of("mountain", "talk", "beach"), MainActivityTest.shown(main));
	}
}
