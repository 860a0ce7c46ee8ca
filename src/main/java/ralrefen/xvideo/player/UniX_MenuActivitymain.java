/*
 * Shows a bottom-anchored menu of actions for one video track passed in through the launching
 * intent, and carries out the chosen action. init reads the track and flags from the intent, then
 * shows or hides rows by favorite state, channel title and whether the caller is the player.
 * onClick tells rows apart by view id. Some actions launch another screen and finish. Others open
 * a confirmation, rename or info dialog whose buttons do the work. Favorite removal and renaming
 * run on background threads while the menu closes at once, whereas moving to another playlist
 * waits for a result under request code 20 and then broadcasts a refresh before closing.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyImageUtil;
import ralrefen.xvideo.player.utils.MyUtils;

public class UniX_MenuActivitymain extends Activity implements View.OnClickListener {

	/**
	 * Menu rows. moveFavorite gets a click listener only when the track counts as a favorite;
	 * every other row always gets one.
	 */
	private TextView menuAddToFavorite, menuRemoveToFavorite,
			menuEditFavorite, menuOpenVideo, menuShareLink, menuCategorie,
			menuDelete, menuInfo, moveFavorite;
	private Track mTrack;
	/**
	 * Boxed flags filled from getBooleanExtra with a false default, so they are never null after
	 * init and unbox without trouble in the if tests.
	 */
	private Boolean mIsFavorite, mIsFromPlayer, mIsFromLastView;
	private MyImageUtil mMyImageUtil;
	/**
	 * mPlaylistName is null when the caller sends no playlist extra, and it is passed unchanged to
	 * the favorite removal and rename queries. deleteBody is the favorite-removal message prefix;
	 * deleteMedia declares a local with the same name.
	 */
	private String mPlaylistName, deleteBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors this activity's window to the bottom edge of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.unix_activity_menu_main);
		// init must run after setContentView, because its findViewById calls need the inflated
		// layout.
		init();
	}

	private void init() {
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		Intent intent = getIntent();
		deleteBody = getString(R.string.dialog_delete_from_favorite_body);
		// Callers must supply EXTRA_TRACK, since mTrack is dereferenced in init and onClick
		// without a null check.
		mTrack = intent.getParcelableExtra("EXTRA_TRACK");
		mIsFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		mIsFromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER",
				false);
		mIsFromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW",
				false);
		mPlaylistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		menuAddToFavorite = (TextView) findViewById(R.id.menuAddToFavorite);
		menuRemoveToFavorite = (TextView) findViewById(R.id.menuRemoveToFavorite);
		menuEditFavorite = (TextView) findViewById(R.id.menuEditFavorite);
		menuOpenVideo = (TextView) findViewById(R.id.menuOpenVideo);
		menuShareLink = (TextView) findViewById(R.id.menuShareLink);
		menuCategorie = (TextView) findViewById(R.id.menuCategory);
		menuDelete = (TextView) findViewById(R.id.menuDelete);
		menuInfo = (TextView) findViewById(R.id.menuInfo);
		moveFavorite = (TextView) findViewById(R.id.moveFavorite);
		mTrack.getPath();
		
		menuShareLink.setText(R.string.share);
		// The favorite state comes either from the caller's extra or from the app-wide lookup, so
		// the remove, edit and move items show even when the caller passes false; otherwise only
		// adding is offered.
		if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack)) {
			moveFavorite.setVisibility(View.VISIBLE);
			menuAddToFavorite.setVisibility(View.GONE);
			menuRemoveToFavorite.setVisibility(View.VISIBLE);
			menuEditFavorite.setVisibility(View.VISIBLE);
			moveFavorite.setOnClickListener(this);
		} else {
			moveFavorite.setVisibility(View.GONE);
			menuAddToFavorite.setVisibility(View.VISIBLE);
			menuRemoveToFavorite.setVisibility(View.GONE);
			
			menuEditFavorite.setVisibility(View.GONE);
		}
		menuCategorie.setOnClickListener(this);
		menuDelete.setOnClickListener(this);
		menuInfo.setOnClickListener(this);
		menuAddToFavorite.setOnClickListener(this);
		menuRemoveToFavorite.setOnClickListener(this);
		menuEditFavorite.setOnClickListener(this);
		menuShareLink.setOnClickListener(this);
		menuOpenVideo.setOnClickListener(this);
		
		// The category row uses the channel title as its label and is hidden when that title is
		// null or empty, so a click on menuCategory always has a non-empty title to pass on.
		String categotyStr = mTrack.getChannelTitle();
		if (TextUtils.isEmpty(categotyStr)) {
			menuCategorie.setVisibility(View.GONE);
		} else {
			menuCategorie.setVisibility(View.VISIBLE);
			menuCategorie.setText(categotyStr);
		}
        // When started from the player the open-video row is hidden, so that path cannot reach
        // menuOpenVideo.
        if (mIsFromPlayer) {
            menuOpenVideo.setVisibility(View.GONE);
        }	
	}

	/**
	 * Hand-off actions (open, add, category, share) finish the menu right away. Remove, edit,
	 * delete and info open a dialog and leave the menu up until a button there decides.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuOpenVideo: {
			// mIsFromLastView is forwarded to the playback helper, then the menu closes.
			MyUtils.playVideo(this, mTrack, mIsFromLastView);
			finish();
			break;
		}
		case R.id.menuAddToFavorite: {

			// Adding goes through the playlist chooser. With CLEAR_TOP and NEW_TASK an existing
			// instance of that activity is brought forward with anything above it cleared, and the
			// menu finishes without waiting for a result.
			startActivity(new Intent(this, UniX_MoveToPlaylistActivity.class)
					.putExtra("EXTRA_TRACK", mTrack)
					.setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			break;
		}
		case R.id.menuRemoveToFavorite: {
			removeFavorite(mTrack);
			break;
		}
		// Unlike adding, moving waits for a result under request code 20, which onActivityResult
		// checks; the menu stays open meanwhile.
		case R.id.moveFavorite: {
			// move to other playlist
			startActivityForResult(new Intent(this,
					UniX_MoveToOtherPlaylistActivity.class).putExtra(
					"EXTRA_TRACK", mTrack), 20);
			break;
		}
		case R.id.menuCategory: {
			// Builds a throwaway Track whose id and title are both the channel title and whose
			// type is "media", and hands it to the category screen as EXTRA_TRACK.
			Track track = new Track();
			track.setId(mTrack.getChannelTitle());
			track.setTitle(mTrack.getChannelTitle());
			track.setType("media");
			startActivity(new Intent(this, UniX_CategoryActivity.class).putExtra("EXTRA_TRACK", track));
			finish();
			break;
		}
		case R.id.menuInfo: {
			showInfo(mTrack.getName(),mTrack.getPath());
			break;
		}
		
		case R.id.menuShareLink: {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mTrack.getPath()));

			// The chooser appears only if MyUtils.isCanLaunchIntent says some app can take the
			// intent; otherwise a toast is shown. The menu finishes in both cases.
			if (MyUtils.isCanLaunchIntent(this, share)) {
				startActivity(Intent.createChooser(share, getResources()
						.getString(R.string.share)));
			} else {
				Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT)
						.show();
			}

			finish();
			break;
		}
		
		case R.id.menuEditFavorite: {
			editFavorite(mTrack);
			break;
		}

		case R.id.menuDelete: {
			// Passes the name for the prompt and the id and path for the removal itself.
			deleteMedia(mTrack.getName(), mTrack.getPath(), mTrack.getId());
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful move from the request-20 launch sends the refresh broadcast and closes
		// the menu; a cancelled move leaves the menu open.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}

	// REMOVE TO FAVORITE
	private void removeFavorite(final Track track) {
		// Confirms with the favorite-removal prefix, the track name and " ?". On OK the database
		// removal starts on a new thread and the menu finishes immediately, without waiting for
		// it.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.dialog_delete_from_favorite_title);
		adb.setMessage(deleteBody + track.getName() + " ?");
		adb.setPositiveButton(R.string.ok, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses the application context because the activity may already be
						// finishing when this thread runs.
						MySql.removeFavorite(getApplicationContext(), track, mPlaylistName);
					}
				}).start();
				finish();
			}
		});
		adb.setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();

	}

	/**
	 * Opens a rename dialog prefilled with the track title, cursor at the end. On OK a non-empty
	 * trimmed entry is written through MySql.renameFavorite off the main thread and the menu
	 * closes. An empty or all-space entry only shows a toast; the dialog still closes, but the
	 * menu stays.
	 */
	private void editFavorite(final Track track) {
		
		LayoutInflater factory = LayoutInflater.from(UniX_MenuActivitymain.this);
        final View view = factory.inflate(R.layout.unix_dialog_edit_video, null);     
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		// A null title makes length() throw. The empty catch swallows it so the dialog still
		// opens.
		try {
			String title = track.getTitle();
			inputTitle.setText(title);
			inputTitle.setSelection(title.length());
		} catch (Exception ex) {
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(
				UniX_MenuActivitymain.this);
		alert.setTitle(R.string.rename);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String newTitle = inputTitle.getText().toString().trim();
				if (!TextUtils.isEmpty(newTitle)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									MySql.renameFavorite(getApplicationContext(), track, mPlaylistName, newTitle);
								}
							}).start();
						} 
					}).start();
					finish();
				} else {
					Toast.makeText(UniX_MenuActivitymain.this,R.string.empty_field, Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setView(view);
		alert.show();
	}

	// DELETE MEDIA
	protected void deleteMedia(final String title, final String data, final String id) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// This local shadows the field and ends with a space. It is both the dialog title and the
		// message prefix, followed by the name, " ?" and the path on its own line.
		final String deleteBody = getString(R.string.dialog_delete_from_media_title) + " ";
		adb.setTitle(deleteBody);
		adb.setMessage(deleteBody + title + " ?\n" + data);
		adb.setPositiveButton(R.string.ok, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// removeMedia runs on the main thread and its boolean decides the outcome:
					// true closes the menu, while false or any exception keeps it open and shows
					// the same toast.
					boolean result = MySql.removeMedia(UniX_MenuActivitymain.this, id, data);
					if (result) {
						finish();
					} else {
						Toast.makeText(UniX_MenuActivitymain.this, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(UniX_MenuActivitymain.this, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	// INFO
	protected void showInfo(final String title, final String data) {
		// For a null or empty path nothing happens: no dialog appears and the menu stays open.
		if (!TextUtils.isEmpty(data)) {
			StringBuilder sb = new StringBuilder();
			String duration, videoWidth, videoHeight;
			// fullPath is computed before any I/O so both the normal listing and the fallback
			// listing can print it.
			File file = new File(data);
			String fullPath = file.getAbsolutePath();
			MediaMetadataRetriever mRetriever = null;
			try {
				mRetriever = new MediaMetadataRetriever();
				// The retriever reads from the file descriptor, and the stream is closed right
				// after setDataSource, also when it throws, so metadata is extracted after the
				// stream is gone.
				FileInputStream inputStream = new FileInputStream(file);
				try {
					mRetriever.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
				// VIDEO
				videoWidth = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				// Each row is appended as HTML: a bold label, ": ", the value and "<br>". A
				// metadata row is skipped when the retriever returns null or empty.
				if (!TextUtils.isEmpty(videoWidth)) {
					sb.append(MyUtils.getBoldString(this, R.string.video_width)).append(": ").append(videoWidth).append("<br>");
				}
				videoHeight = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				if (!TextUtils.isEmpty(videoHeight)) {
					sb.append(MyUtils.getBoldString(this, R.string.video_height)).append(": ").append(videoHeight).append("<br>");
				}
				
				// DURATION
				try {
					duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// Duration arrives as a millisecond string. A null or non-numeric value throws
					// and only omits this row. For example "125999" becomes 125999 / 1000 = 125
					// seconds by integer division before secondsToString.
					int mVideoDuration = Integer.valueOf(duration);
					sb.append(MyUtils.getBoldString(this, R.string.duration)).append(": ").append(MyUtils.secondsToString(mVideoDuration / 1000)).append("<br>");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// SIZE
				try {
					// File.length() returns 0 for a missing file rather than throwing, so the size
					// row still appears in that case.
					long totalSize = file.length();
					String size = MyUtils.getFileSizeString(totalSize);
					sb.append(MyUtils.getBoldString(this, R.string.size)).append(": ").append(size).append("<br>");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				String string;
				// The permission rows report File's checks for this process, shown as the
				// localized yes/no strings.
				if (file.canRead()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_read)).append(": ").append(string).append("<br>");

				if (file.canWrite()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_write)).append(": ").append(string).append("<br>");

				if (file.canExecute()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_execute)).append(": ").append(string).append("<br>");

				Date d = new Date(file.lastModified());
				// The pattern gives day, short month name, year and 24-hour time in parentheses,
				// in the device's default locale.
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				sb.append(MyUtils.getBoldString(this, R.string.modified)).append(": ").append(df.format(d)).append("<br>");

				if (!TextUtils.isEmpty(fullPath)) {
					sb.append(MyUtils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title + "");
				builder.setMessage(Html.fromHtml(sb.toString()));
				// Closing this dialog only dismisses it, so the menu stays open for another
				// choice.
				builder.setNegativeButton(R.string.close, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					long totalSize = file.length();
					String size = MyUtils.getFileSizeString(totalSize);
					sb.append(MyUtils.getBoldString(this, R.string.size)).append(": ").append(size).append("<br>");
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
				String string;
				if (file.canRead()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_read)).append(": ").append(string).append("<br>");
				if (file.canWrite()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_write)).append(": ").append(string).append("<br>");
				if (file.canExecute()) {
					string = getString(R.string.yes);
				} else {
					string = getString(R.string.no);
				}
				sb.append(MyUtils.getBoldString(this, R.string.can_execute)).append(": ").append(string).append("<br>");
				Date d = new Date(file.lastModified());
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				sb.append(MyUtils.getBoldString(this, R.string.modified)).append(": ").append(df.format(d)).append("<br>");
				if (!TextUtils.isEmpty(fullPath)) {
					sb.append(MyUtils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title + "");
				builder.setMessage(Html.fromHtml(sb.toString()));
				builder.setNegativeButton(R.string.close, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Unlike the normal path, closing this fallback dialog also finishes the
						// menu.
						finish();
					}
				});
				builder.create().show();
			} finally {
				// The retriever is released in every outcome; the input stream was already closed
				// right after setDataSource.
				if (mRetriever != null) {
					try {
						mRetriever.release();
						Log.i("mRetriever", "mRetriever release()");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Log.i("mRetriever", "mRetriever is null");
				}
			}
		}
	}
	
}
