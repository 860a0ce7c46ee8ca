/*
 * Binds cursor rows of a named playlist to list or grid item views and opens a menu screen for a
 * tapped row. The layout is picked once in the constructor from UniX_BaseActivity.sLayout.
 * bindView lets the superclass fill the from/to columns, then sets the duration, publish date and
 * a thumbnail loaded from the "stream" path, and tags the menu button with the cursor position.
 * onClick moves the shared cursor back to that position, builds a Track from it and starts
 * UniX_MenuActivitymain with the track, a favorite flag of true and the playlist name.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FavoriteAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private int row;
    private Context ctx;
    private LayoutInflater mInflater;
    private MyImageUtil mMyImageUtil;
    private String mPlaylistName;
    private boolean isGrid;

    public FavoriteAdapter(FragmentActivity context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo, String playlistName) {
        super(context, row, c, uiBindFrom, uiBindTo, 0);
        this.row = row;
        this.mPlaylistName = playlistName;
        this.ctx = context;
        mInflater = LayoutInflater.from(context);
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();
        // Any nonzero sLayout selects the grid row and replaces the layout passed in; the
        // superclass keeps the original id, but newView inflates only this.row.
        isGrid = UniX_BaseActivity.sLayout != 0;
        if (isGrid) {
            this.row = R.layout.unix_row_video_grid;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflating with a null parent means the root's XML layout params are not applied.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);
        ImageView menuToggleButton = (ImageView) row.findViewById(R.id.menuButton);
        TextView time = (TextView) row.findViewById(R.id.time);
        TextView publishedAt = (TextView) row.findViewById(R.id.titlePublishedAt);

        String trackPath = cursor.getString(cursor.getColumnIndex("stream"));
        cursor.getString(cursor.getColumnIndex("type"));
        cursor.getString(cursor.getColumnIndex("artwork"));
        String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String publisgedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));

        // The position tag is what onClick uses to find the row; recycled views get it overwritten
        // on each bind.
        menuToggleButton.setTag(cursor.getPosition());
        menuToggleButton.setOnClickListener(this);
        time.setVisibility(View.VISIBLE);
        time.setText(duration);

        ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
        // Clearing first stops a recycled row from showing the previous row's thumbnail while the
        // new one loads.
        image.setImageBitmap(null);
        mMyImageUtil.loadImageLocalVideo(trackPath, image);
        // Only the publish-date view is null-checked, so a layout may omit it; menuButton, time
        // and thumbnail must exist in both layouts.
        if (publishedAt != null)
            publishedAt.setText(publisgedAt);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            Integer position = (Integer) v.getTag();
            Cursor cursor = getCursor();
            // initTrack reads from this shared cursor, so it must first sit on the tapped row.
            cursor.moveToPosition(position);
            Track track = MySql.initTrack(cursor);

            ctx.startActivity(new Intent(ctx, UniX_MenuActivitymain.class).
                    putExtra("EXTRA_TRACK", track).
                    putExtra("EXTRA_IS_FAVORITE", true).
                    putExtra("EXTRA_PLAYLIST_NAME", mPlaylistName));
        }
    }
}
