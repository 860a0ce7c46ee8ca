/*
 * Binds cursor rows to list or grid item views and opens UniX_MenuActivitymain when a row's menu
 * button is tapped. The launch is marked as coming from the last-viewed list and as not a
 * favorite. As in FavoriteAdapter, the layout is chosen from UniX_BaseActivity.sLayout, and
 * bindView sets the duration, publish date and a thumbnail from the "stream" path. It also tags
 * the menu button with the cursor position for onClick. No playlist name is passed to the menu
 * screen.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ralrefen.xvideo.player.R;
import ralrefen.xvideo.player.UniX_BaseActivity;
import ralrefen.xvideo.player.UniX_MenuActivitymain;
import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyImageUtil;

public class LastViewAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private int row;
    private Context ctx;
    private LayoutInflater mInflater;
    private MyImageUtil mMyImageUtil;
    private boolean isGrid;

    public LastViewAdapter(FragmentActivity context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, row, c, uiBindFrom, uiBindTo, 0);
        this.row = row;
        this.ctx = context;
        mInflater = LayoutInflater.from(context);
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();
        // Any nonzero sLayout swaps in the grid row layout; newView inflates this.row, not the id
        // given to the superclass.
        isGrid = UniX_BaseActivity.sLayout != 0;
        if (isGrid) {
            this.row = R.layout.unix_row_video_grid;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // A null parent means the root's XML layout params are ignored.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);

        // menuButton must be an ImageButton in both the list and grid layouts, or this cast throws
        // ClassCastException.
        ImageButton menuToggleButton = (ImageButton) row.findViewById(R.id.menuButton);
        TextView publishedAt = (TextView) row.findViewById(R.id.titlePublishedAt);
        TextView time = (TextView) row.findViewById(R.id.time);

        String publisgedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
        String trackPath = cursor.getString(cursor.getColumnIndex("stream"));
        cursor.getString(cursor.getColumnIndex("type"));
        cursor.getString(cursor.getColumnIndex("artwork"));
        boolean isVideo = true;
        String duration = cursor.getString(cursor.getColumnIndex("track_duration"));

        // onClick reads this tag back to reposition the cursor; rebinding a recycled view replaces
        // it.
        menuToggleButton.setTag(cursor.getPosition());
        menuToggleButton.setOnClickListener(this);
        if (isVideo) {
            menuToggleButton.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            time.setText(duration);
        } else {
            menuToggleButton.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }

        ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
        // Clears any thumbnail left from the row this view showed before being recycled.
        image.setImageBitmap(null);

        mMyImageUtil.loadImageLocalVideo(trackPath, image);
        // The publish-date view may be missing from a layout; the others are used without a check.
        if (publishedAt != null)
            publishedAt.setText(publisgedAt);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            Integer position = (Integer) v.getTag();
            Cursor cursor = getCursor();
            // Positions the adapter's shared cursor on the tapped row before initTrack reads it.
            cursor.moveToPosition(position);
            Track track = MySql.initTrack(cursor);

            ctx.startActivity(new Intent(ctx, UniX_MenuActivitymain.class).
                    putExtra("EXTRA_TRACK", track).
                    putExtra("EXTRA_IS_FAVORITE", false).
                    putExtra("EXTRA_FROM_LAST_VIEW", true));
        }
    }
}
