/*
 * Shows a pop-up menu of actions for one video track that arrives in the launching Intent. init()
 * reads the track and flags from the Intent, sets the favourite icon and wires seven option rows
 * to their actions. The favourite row either opens a playlist picker or asks to confirm removal,
 * and the transfer row opens another picker and waits for result code 20. The remaining rows open
 * a channel category, share the file, rename, delete, or show file details. Most actions finish
 * the activity once chosen or confirmed, so the menu closes. Favourite removal and renaming write
 * on background threads, while media deletion runs on the UI thread.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Every field is set once in init() from the Intent or the layout, and the click handlers read
 * those fields afterwards.
 */
public class UniX_MenuActivity extends Activity {

	/**
	 * Required: init() calls mTrack.getPath() right away, so a launch without EXTRA_TRACK throws a
	 * NullPointerException in onCreate.
	 */
	private Track mTrack;
	/**
	 * When true, the heart always shows as active and the favourite row always asks for removal,
	 * without checking MyApp's favourite set.
	 */
	private Boolean mIsFavorite;
	private Boolean mIsFromPlayer, mIsFromLastView;
	/**
	 * Passed unchanged to MySql for removal and renaming; it is null if the Intent carried no
	 * EXTRA_PLAYLIST_NAME.
	 */
	private String mPlaylistName;
	LinearLayout lindelete,linfav,lintransfer,lingall,lininfo,linshare,linrename;
	ImageView imgfav;
	private MyImageUtil mMyImageUtil;
	/**
	 * Prefix of the favourite-removal message; deleteMedia uses its own local of the same name
	 * instead.
	 */
	private String deleteBody;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unix_activity_menu);
		 // init() has to run after setContentView, because its findViewById calls need the
		 // inflated layout.
		 init();
	}
	
	private void init() {
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		Intent intent = getIntent();
		deleteBody = getString(R.string.dialog_delete_from_favorite_body);
		mTrack = intent.getParcelableExtra("EXTRA_TRACK");
		mIsFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		mIsFromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
		mIsFromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		mPlaylistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		
		linfav = (LinearLayout) findViewById(R.id.linfav);
		lintransfer = (LinearLayout) findViewById(R.id.lintransfer);
		lingall = (LinearLayout) findViewById(R.id.lingall);
		lininfo = (LinearLayout) findViewById(R.id.lininfo);
		linshare = (LinearLayout) findViewById(R.id.linshare);
		linrename = (LinearLayout) findViewById(R.id.linrename);
		lindelete = (LinearLayout) findViewById(R.id.lindelete);
		imgfav=(ImageView) findViewById(R.id.imgfav);
		
		String path = mTrack.getPath();
		
		// Chooses the hover drawable for a track that is a favourite either by flag or by MyApp's
		// lookup, so it matches the branch the click handler below will take.
		if (!mIsFavorite) {
			if (MyApp.getInstance().isFavorite(mTrack)) {
				imgfav.setImageResource(R.drawable.menu_favorite_hover);
			} else {
				imgfav.setImageResource(R.drawable.menu_favorite);
			}
		} else {
			imgfav.setImageResource(R.drawable.menu_favorite_hover);
		}
		
		linfav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Not yet a favourite: open the playlist picker with CLEAR_TOP and NEW_TASK, then
				// close this menu. Already a favourite: show the confirm-removal dialog and keep
				// the menu open until it is answered.
				if (!mIsFavorite) {
					if (!MyApp.getInstance().isFavorite(mTrack)) {
						
						startActivity(new Intent(UniX_MenuActivity.this, UniX_MoveToPlaylistActivity.class)
								.putExtra("EXTRA_TRACK", mTrack)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
						finish();
					} else {
						removeFavorite(mTrack);
					}
				} else {
					removeFavorite(mTrack);
				}
				
			}
		});
		
		lintransfer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 20 is the value onActivityResult checks for; the menu stays open
				// while the picker runs.
				startActivityForResult(new Intent(UniX_MenuActivity.this, UniX_MoveToOtherPlaylistActivity.class)
				.putExtra("EXTRA_TRACK", mTrack), 20);
			}
		});
		
		lingall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a bare Track whose id and title are both the channel title and whose type
				// is "media", for the category screen to load that channel.
				Track track = new Track();
				track.setId(mTrack.getChannelTitle());
				track.setTitle(mTrack.getChannelTitle());
				track.setType("media");
				startActivity(new Intent(UniX_MenuActivity.this, UniX_CategoryActivity.class)
				.putExtra("EXTRA_TRACK", track));
				finish();
			}
		});
		
		lininfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfo(mTrack.getName(), mTrack.getPath());
			}
		});
		
		linshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				// The URI is the file scheme prefix joined directly to the stored path, with no
				// encoding applied.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mTrack.getPath()));
				// The chooser opens only if some activity can handle the send Intent; otherwise a
				// toast appears. The menu finishes in both cases.
				if (MyUtils.isCanLaunchIntent(UniX_MenuActivity.this, shareIntent)) {
					startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
				} else {
					Toast.makeText(UniX_MenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		
		linrename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editFavorite(mTrack);
			}
		});
		
		lindelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMedia(mTrack.getName(), mTrack.getPath(), mTrack.getId());
			}
		});
		
	}   

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the transfer picker sends the update broadcast and closes the
		// menu; a cancelled picker leaves the menu on screen.
		if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}
	
	private void removeFavorite(final Track track) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.dialog_delete_from_favorite_title);
		// For example, a track named "clip" gives deleteBody followed by "clip ?".
		adb.setMessage(deleteBody + track.getName() + " ?");
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The database removal runs on a new thread, and finish() does not wait for it, so
				// the change may land after the menu has closed.
				new Thread(new Runnable() {
					public void run() {
						MySql.removeFavorite(getApplicationContext(), track, mPlaylistName);
					}
				}).start();
				finish();
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}
	
	private void editFavorite(final Track track) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.unix_dialog_edit_video, null);
		final EditText inputTitle = (EditText) textEntryView.findViewById(R.id.titleEdit);
		// A null title makes title.length() throw after setText(null); the exception is swallowed,
		// and the field opens empty.
		try {
			String title = track.getTitle();
			inputTitle.setText(title);
			inputTitle.setSelection(title.length());
		} catch (Exception e) {
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rename);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A blank or whitespace-only entry only shows a toast. The dialog still closes on
				// the button press, and the activity stays open without renaming.
				final String newTitle = inputTitle.getText().toString().trim();
				if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(UniX_MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					// The outer thread only starts an inner thread, which performs the rename;
					// finish() runs at once without waiting for either.
					new Thread(new Runnable() {
						public void run() {
							new Thread(new Runnable() {
								public void run() {
									MySql.renameFavorite(getApplicationContext(), track, mPlaylistName, newTitle);
								}
							}).start();
						}
					}).start();
					finish();
				}
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.setView(textEntryView);
		alert.show();
	}
	
	protected void deleteMedia(final String title, final String data, final String id) {

		final Activity activity = this;

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// This local shadows the field and serves as both the dialog title and the message prefix,
		// so the message reads prefix, title, " ?", a newline and then the path.
		String deleteBody = getString(R.string.dialog_delete_from_media_title) + " ";
		adb.setTitle(deleteBody);
		adb.setMessage(deleteBody + title + " ?\n" + data);
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// This runs on the UI thread. A true result closes the menu, while false or
					// any exception shows the same toast and keeps the menu open.
					boolean result = MySql.removeMedia(activity, id, data);
					if (result) {
						finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception ex) {
					Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}

			}
		});

		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();

		alert.show();
	}
	
	protected void showInfo(final String title, final String data) {
		// With an empty or null path, no dialog appears and the menu stays open.
		if (TextUtils.isEmpty(data)) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		File file = new File(data);
		String fullPath = file.getAbsolutePath();
		
		MediaMetadataRetriever mRetriever = null;

		// A failure anywhere in this block, such as a missing file or a setDataSource error, falls
		// to the catch below, which shows a dialog of file properties only.
		try {
			mRetriever = new MediaMetadataRetriever();
			FileInputStream inputStream = new FileInputStream(file);
			// The stream is closed right after setDataSource, also when it throws; the extract
			// calls below go through the retriever only.
			try {
				// The retriever is fed a file descriptor from the stream instead of a path, so the
				// extract calls below read the descriptor's content.
				mRetriever.setDataSource(inputStream.getFD());
			} finally {
				inputStream.close();
			}

			// Width and height lines are left out when the retriever returns null or an empty
			// string for them.
			String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			if (!TextUtils.isEmpty(width)) {
				sb.append(MyUtils.getBoldString(this, R.string.video_width)).append(": ").append(width).append("<br>");
			}

			String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (!TextUtils.isEmpty(height)) {
				sb.append(MyUtils.getBoldString(this, R.string.video_height)).append(": ").append(height)
						.append("<br>");
			}

			try {
				String timeDuration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// The duration arrives in milliseconds and is cut to whole seconds, so 125400
				// becomes 125 before formatting. A null or non-numeric value throws here, is
				// caught, and the duration line is skipped.
				int millis = Integer.valueOf(timeDuration);
				int seconds = millis / 1000;
				sb.append(MyUtils.getBoldString(this, R.string.duration)).append(": ")
						.append(MyUtils.secondsToString(seconds)).append("<br>");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				String text = MyUtils.getFileSizeString(file.length());
				sb.append(MyUtils.getBoldString(this, R.string.size)).append(": ").append(text).append("<br>");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String can = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_read)).append(": ").append(can).append("<br>");

			can = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_write)).append(": ").append(can).append("<br>");

			can = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_execute)).append(": ").append(can).append("<br>");

			Date date = new Date(file.lastModified());
			// The format gives the day, the short month name, the year and the 24-hour time in
			// brackets, using the default locale.
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
			sb.append(MyUtils.getBoldString(this, R.string.modified)).append(": ")
					.append(formatter.format(date)).append("<br>");

			if (!TextUtils.isEmpty(fullPath)) {
				sb.append(MyUtils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(title + "");
			adb.setMessage(Html.fromHtml(sb.toString()));
			adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closing the full-info dialog also closes the menu, unlike the fallback
					// dialog below.
					finish();
				}
			});
			adb.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();

			// Metadata could not be read: show the file properties only
			try {
				String text = MyUtils.getFileSizeString(file.length());
				sb.append(MyUtils.getBoldString(this, R.string.size)).append(": ").append(text).append("<br>");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String can = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_read)).append(": ").append(can).append("<br>");

			can = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_write)).append(": ").append(can).append("<br>");

			can = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
			sb.append(MyUtils.getBoldString(this, R.string.can_execute)).append(": ").append(can).append("<br>");

			Date date = new Date(file.lastModified());
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
			sb.append(MyUtils.getBoldString(this, R.string.modified)).append(": ")
					.append(formatter.format(date)).append("<br>");

			if (!TextUtils.isEmpty(fullPath)) {
				sb.append(MyUtils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(title + "");
			adb.setMessage(Html.fromHtml(sb.toString()));
			adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closing the fallback dialog only dismisses it, and the menu stays open.
					dialog.dismiss();
				}
			});
			adb.create().show();
		} finally {
			// The retriever is released whether or not reading succeeded. It is null only if its
			// constructor threw, and an error from release() is logged rather than passed on.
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
