/*
 * Plays one track in a VideoView with a volume bar. The volume is read from and saved to MyApp and
 * applied to the MediaPlayer once it is prepared. When a video ends, nextTrack looks up the
 * following video of the same folder in the shared sort order. That video is recorded as last
 * viewed and played in the same screen. Otherwise the screen closes.
 */
package ralrefen.xvideo.player;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import ralrefen.xvideo.player.adapter.VideoAdapter;
import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

/**
 * The built-in player: plays "EXTRA_TRACK", keeps the volume, and on completion goes on with the
 * next video of the same folder when isSwitchNextVideo is on.
 */
public class UniX_PlayerActivity extends UniX_BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	private VideoView mVideoView;
	private SeekBar mVolume;
	private MediaPlayer mPlayer;
	private Track mTrack;
	/**
	 * Passed on to the menu screen so it knows the video was opened from the last viewed list.
	 */
	private boolean mIsFromLastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unix_activity_player);
		mIsFromLastView = getIntent().getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVolume = (SeekBar) findViewById(R.id.volume);
		// The saved volume is shown first. It is applied to the sound only in onPrepared.
		mVolume.setProgress(MyApp.getInstance().getPlayerVolumVideo());
		mVolume.setOnSeekBarChangeListener(this);
		findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UniX_PlayerActivity.this, UniX_MenuActivity.class)
						.putExtra("EXTRA_TRACK", mTrack)
						.putExtra("EXTRA_IS_FROM_PLAYER", true)
						.putExtra("EXTRA_FROM_LAST_VIEW", mIsFromLastView));
			}
		});
		play(getIntent().getParcelableExtra("EXTRA_TRACK"));
	}

	private void play(Track track) {
		mTrack = track;
		// The old player is released when the new path is set.
		mPlayer = null;
		setTitle(track.getTitle());
		mVideoView.setVideoPath(track.getPath());
		mVideoView.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPlayer = mp;
		// The bar's progress is turned into a 0..1 gain. For example, 40 gives 0.4 on both
		// channels.
		float volume = mVolume.getProgress() / 100f;
		mp.setVolume(volume, volume);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Track next = isSwitchNextVideo ? nextTrack() : null;
		if (next == null) {
			finish();
			return;
		}
		// The next video is recorded before it plays, so it appears at the top of Last viewed.
		MySql.addToLastView(this, next);
		play(next);
	}

	/** The video after this one in its folder, in the sort order; null at the last one. */
	private Track nextTrack() {
		// The track's channel id is used as the MediaStore bucket_id, so only videos of the same
		// folder are scanned. The shared sort order decides which one counts as next.
		Cursor cursor = UniX_MainActivity.queryVideos(this, "bucket_id=?", new String[]{mTrack.getChannelId()});
		Track next = null;
		while (next == null && cursor.moveToNext()) {
			// Column 0 is _id. On a match the cursor moves one row further, and that row is the
			// result. For example, ids 5, 7, 9 with the current track 7 give track 9. When the
			// match is the last row, the extra move fails, the outer moveToNext also fails, and
			// null is returned.
			if (cursor.getString(0).equals(mTrack.getId()) && cursor.moveToNext()) {
				next = VideoAdapter.initTrack(cursor);
			}
		}
		cursor.close();
		return next;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mPlayer != null) {
			// The same gain rule as onPrepared: progress 100 means full volume.
			mPlayer.setVolume(progress / 100f, progress / 100f);
		}
		MyApp.getInstance().setPlayerVolumVideo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
