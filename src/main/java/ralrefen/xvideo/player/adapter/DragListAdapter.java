/*
 * Backs a drag-sortable list of tracks from a cursor and keeps a parallel list of row ids in the
 * displayed order. The constructor reads every "_id" from the cursor into dragModels. drop mirrors
 * each move onto that list after the superclass handles it, so getDragModel reports the order the
 * user sees. getView shows the track name and loads a thumbnail from the "stream" path, reusing
 * row views through a ViewHolder.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import ralrefen.xvideo.player.R;
import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.dragsortlist.SimpleDragSortCursorAdapter;
import ralrefen.xvideo.player.utils.MyImageUtil;

public class DragListAdapter extends SimpleDragSortCursorAdapter {
    private static final String TAG = "DragListAdapter";

    /**
     * Filled once in the constructor; index i holds the _id of the row shown at position i, kept
     * in step only by drop.
     */
    final LinkedList<String> dragModels = new LinkedList<>();

    private Context ctx;
    private int mLayoutId;
    protected LayoutInflater mInflater;
    private MyImageUtil mMyImageUtil;

    public DragListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        ctx = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layout;
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();

        // moveToFirst returns false for an empty cursor, leaving dragModels empty.
        if (c.moveToFirst())
            do {
                dragModels.add(c.getString(c.getColumnIndex("_id")));
                } while (c.moveToNext());
    }

    public LinkedList<String> getDragModel() {
        return dragModels;
    }

    @Override
    public void drop(int from, int to) {
        super.drop(from, to);
        Log.i("drop old", dragModels.toString());
        // Remove then insert: ids [a,b,c] with drop(0,2) become [b,c] and then [b,c,a], so "to" is
        // an index into the shortened list.
        String dm = dragModels.remove(from);
        dragModels.add(to, dm);
        Log.i("drop new", dragModels.toString());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            v = mInflater.inflate(mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.image = (ImageView) v.findViewById(R.id.image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A cursor adapter's getItem returns the cursor moved to that position, so the reads below
        // come from that row.
        Cursor cursor = (Cursor) getItem(position);

        // Concatenating with "" turns a null column into the text "null" rather than passing null
        // to setText.
        String title = "" + cursor.getString(cursor.getColumnIndex("track_name"));
        String thumb = cursor.getString(cursor.getColumnIndex("stream"));

        holder.title.setText(title);
        mMyImageUtil.loadImageLocalVideo("" + thumb, holder.image);

        return v;
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView image;
    }
}
