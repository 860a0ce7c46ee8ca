/*
 * Shows the videos of one folder in a one- or two-column grid, chosen by the shared layout
 * setting. The adapter starts with no cursor: onResume queries MediaStore for the folder's rows,
 * onDestroy closes that cursor, and a tap starts playback of the tapped row.
 */
package ralrefen.xvideo.player;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import ralrefen.xvideo.player.adapter.VideoAdapter;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyUtils;

/**
 * The videos of one folder; "EXTRA_TRACK" carries the folder's name as its id and title.
 */
public class UniX_CategoryActivity extends UniX_BaseActivity {

	private String mFolder;
	private VideoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Track track = getIntent().getParcelableExtra("EXTRA_TRACK");
		// The track's id is matched against MediaStore's bucket_display_name, so it must hold the
		// folder's display name rather than a numeric bucket id.
		mFolder = track.getId();
		setTitle(track.getTitle());
		GridView grid = new GridView(this);
		// Layout 0 gives one column; any other value gives two.
		grid.setNumColumns(sLayout == 0 ? 1 : 2);
		setContentView(grid);
		mAdapter = new VideoAdapter(this, R.layout.unix_row_video, null, UniX_MainActivity.VIDEO_FROM, UniX_MainActivity.VIDEO_TO);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// false is passed because this screen never lists last viewed rows.
				MyUtils.playVideo(UniX_CategoryActivity.this, VideoAdapter.initTrack(cursor), false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menus may have deleted a video meanwhile.
		mAdapter.changeCursor(UniX_MainActivity.queryVideos(this, "bucket_display_name=?", new String[]{mFolder}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.changeCursor(null);
	}
}
