/*
 * Lets the user reorder one playlist's favorites by drag and drop. A long press starts a drag that
 * carries the row's list position, and a drop hands that position and the target row to the
 * adapter's drop. The new order is written to the database on every pause, so leaving the screen
 * or opening another saves it.
 */
package ralrefen.xvideo.player;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ralrefen.xvideo.player.adapter.DragListAdapter;
import ralrefen.xvideo.player.db.MyProvider;

/**
 * Orders the favorites of "EXTRA_PLAYLIST_NAME": a long press drags a row, dropping it over another
 * row moves it there; the order is stored in the position column when the screen is left.
 */
public class UniX_SortPlaylistActivity extends UniX_BaseActivity {

	private ListView mList;
	private DragListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ListView(this);
		setContentView(mList);
		Cursor cursor = getContentResolver().query(MyProvider.FAVORITE_URI, null, "playlist_name=?",
				new String[]{getIntent().getStringExtra("EXTRA_PLAYLIST_NAME")}, "position, _id");
		mAdapter = new DragListAdapter(this, R.layout.unix_row_drag, cursor, new String[]{"track_name"}, new int[]{R.id.title}, 0);
		mList.setAdapter(mAdapter);
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dragged row's position travels as the drag's local state.
				return view.startDrag(null, new View.DragShadowBuilder(view), position, 0);
			}
		});
		mList.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Only a drop changes anything. Returning true for every event, including
				// ACTION_DRAG_STARTED, keeps the list receiving the later drag events.
				if (event.getAction() == DragEvent.ACTION_DROP) {
					int to = mList.pointToPosition((int) event.getX(), (int) event.getY());
					// A drop outside any row gives INVALID_POSITION and is ignored.
					if (to != AdapterView.INVALID_POSITION) {
						mAdapter.drop((Integer) event.getLocalState(), to);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each id returned by getDragModel gets its index as its position. For example, ids [12,
		// 9, 15] get positions 0, 1 and 2, and the next "position, _id" query returns them in that
		// order. Each update triggers a change notification.
		List<String> ids = mAdapter.getDragModel();
		ContentValues values = new ContentValues();
		for (int i = 0; i < ids.size(); i++) {
			values.put("position", i);
			getContentResolver().update(MyProvider.FAVORITE_URI, values, "_id=?", new String[]{ids.get(i)});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor(null) closes the favorites cursor when the screen goes away.
		mAdapter.changeCursor(null);
	}
}
