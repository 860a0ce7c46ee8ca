/*
 * Lists MediaStore video search results, one row per cursor row, with the video's title and a
 * thumbnail loaded from its file path. bindView lets the superclass apply the from/to mapping,
 * then the private getView helper sets the title from the TITLE column. It loads the thumbnail
 * from the DATA column. getDropDownView runs the same helper on a freshly inflated row for the
 * item at that position.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ralrefen.xvideo.player.R;
import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.utils.MyImageUtil;

public class SearchCursorAdapter extends SimpleCursorAdapter {

    private final MyImageUtil mMyImageUtil;
    /**
     * Static, so every instance uses the same row layout for the superclass, newView and the
     * dropdown.
     */
    private static int sLayout = R.layout.unix_row_search_video;

    protected LayoutInflater mInflater;
    protected Context ctx;

    public SearchCursorAdapter(Context context, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, sLayout, c, uiBindFrom, uiBindTo, 0);
        this.ctx = context;
        mInflater = LayoutInflater.from(context);
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A null parent means the row root's XML layout params are not applied.
        return mInflater.inflate(sLayout, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);
        getView(row, cursor);
    }

    private View getView(View row, Cursor cursor) {
        TextView title = (TextView) row.findViewById(R.id.title);
        ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

        title.setText(name);
        // Clears the previous thumbnail of a recycled row before the new load starts.
        image.setImageBitmap(null);
        mMyImageUtil.loadImageLocalVideo(trackPath, image);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View view = mInflater.inflate(sLayout, parent, false);
        // getItem on a cursor adapter moves the cursor to position and returns it.
        return getView(view, (Cursor) getItem(position));
    }
}
