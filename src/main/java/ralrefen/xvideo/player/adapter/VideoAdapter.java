/*
 * Binds each row of a video media cursor to a list or a grid row view, choosing the row layout
 * once at construction from the static UniX_BaseActivity.sLayout. bindView fills the title,
 * duration, date and thumbnail and tags the menu button with the row's cursor position. A click on
 * that button reads the tag back, moves the cursor there, builds a Track with initTrack and opens
 * UniX_MenuActivitymain with it. The adapter needs MyApp.getInstance() to be set before it is
 * built, because the image loader comes from there.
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
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyImageUtil;
import ralrefen.xvideo.player.utils.MyUtils;

public class VideoAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	protected LayoutInflater mInflater;
	/**
	 * Layout resource inflated for every row; the constructor replaces it with the grid layout
	 * when sLayout is non-zero.
	 */
	private int row;
	private MyImageUtil mMyImageUtil;
	private FragmentActivity ctx;
	private boolean isGrid;

	@Override
	public void onClick(View v) {
		// The tag holds the cursor position set in bindView, so the adapter's shared cursor is
		// moved there before the Track is read.
		if (v.getId() == R.id.menuButton) {
			Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			Track track = initTrack(cursor);

			// The menu is always opened with EXTRA_IS_FAVORITE set to false from this list.
			ctx.startActivity(new Intent(ctx, UniX_MenuActivitymain.class)
					.putExtra("EXTRA_TRACK", track)
					.putExtra("EXTRA_IS_FAVORITE", false));

		}
	}

	/** The Track of a video row, as the menu and the player get it. */
	public static Track initTrack(Cursor cursor) {
			// Every named column must exist in the cursor; the type is not read but fixed as
			// "media".
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
		    String path = cursor.getString(cursor.getColumnIndex("_data"));
			String type = "media";
			long duration = cursor.getLong(cursor.getColumnIndex("duration"));
			long publishedAt = cursor.getLong(cursor
					.getColumnIndex("date_added"));
			String catId = cursor.getString(cursor.getColumnIndex("bucket_id"));
			String catTitle = cursor.getString(cursor
					.getColumnIndex("bucket_display_name"));

			Track track = new Track();
			track.setId(id);
			track.setChannelTitle(catTitle);
			track.setChannelId(catId);
			// The duration is divided by 1000 before formatting, so 125000 becomes 125; the column
			// is treated as milliseconds.
			track.setDuration(MyUtils.secondsToString(duration/1000));
			track.setPath(path);
			track.setType(type);
			track.setPublisgedAt(MyUtils.convertDateToString(publishedAt));
			track.setTitle(title);
			return track;
	}

	public VideoAdapter(FragmentActivity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		// Any non-zero sLayout selects the grid row and overrides the row passed in; the value is
		// read only here, so a later change needs a new adapter.
		this.isGrid = UniX_BaseActivity.sLayout != 0;

		if (isGrid) {
			this.row = R.layout.unix_row_video_grid;
		}
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		// MyApp.getInstance() returns the instance stored in MyApp.onCreate, so building the
		// adapter earlier would fail here.
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The superclass fills the views mapped by uiBindTo first; the setText calls below run
		// after it, so their text is what shows on those views.
		super.bindView(row, context, cursor);

		
		ImageView menuToggleButton = (ImageView) row
				.findViewById(R.id.menuButton);

		TextView title = (TextView) row.findViewById(R.id.title);
		TextView publishedAt = (TextView) row
				.findViewById(R.id.titlePublishedAt);
		TextView timeText = (TextView) row.findViewById(R.id.time);

		String titleText = cursor.getString(cursor.getColumnIndex("title"));
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		Long duration = cursor.getLong(cursor.getColumnIndex("duration"));
		long publishedAtt = cursor.getLong(cursor.getColumnIndex("date_added"));

		title.setText(titleText);
	

		// Row views are reused for other positions, so the tag is reset on every bind to keep
		// onClick pointing at the right row.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener(this);

		timeText.setText("Duratation: "
				+ MyUtils.secondsToString(duration / 1000));

		// The date view may be missing from a row layout, so it is filled only when found.
		if (publishedAt != null) {
			publishedAt.setText("Date: "
					+ MyUtils.convertDateToString(publishedAtt));
		}

		final ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
		// The thumbnail is loaded from the file path in the _data column.
		mMyImageUtil.loadImageLocalVideo(path, image);

	}

}
