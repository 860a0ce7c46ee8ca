/*
 * Lets rows of a SimpleCursorAdapter be reordered without touching the cursor. mListMapping holds,
 * for each list position, the cursor position it stands for. getItem and getItemId go through this
 * map, drop rewrites it, and a new cursor resets it to identity.
 */
package ralrefen.xvideo.player.dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * SimpleCursorAdapter whose rows can be reordered: list positions map to cursor positions, and
 * drop() moves one entry of that map.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

	private final ArrayList<Integer> mListMapping = new ArrayList<Integer>();

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		resetMappings(c);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// CursorAdapter.changeCursor calls swapCursor, so both paths reset the mapping to the new
		// cursor.
		Cursor old = super.swapCursor(newCursor);
		resetMappings(newCursor);
		return old;
	}

	private void resetMappings(Cursor cursor) {
		mListMapping.clear();
		// A null cursor leaves the mapping empty. Otherwise it becomes 0..count-1 in cursor order.
		int count = cursor == null ? 0 : cursor.getCount();
		for (int i = 0; i < count; i++) {
			mListMapping.add(i);
		}
	}

	public void drop(int from, int to) {
		// The entry is removed, then inserted at the target index. For example, [0,1,2,3] with
		// drop(0, 2) becomes [1,2,3] and then [1,2,0,3]. Both indices must be within the list.
		mListMapping.add(to, mListMapping.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(mListMapping.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(mListMapping.get(position));
	}
}
