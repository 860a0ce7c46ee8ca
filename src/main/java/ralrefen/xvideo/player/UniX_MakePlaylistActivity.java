/*
 * Asks for a playlist name in a small form. OK returns the trimmed name with RESULT_OK. Cancel
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a playlist name and returns it, trimmed, in "EXTRA_ALBUM_TITLE".
 */
public class UniX_MakePlaylistActivity extends Activity implements View.OnClickListener {

	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.new_playlist);
		setContentView(R.layout.unix_activity_make_playlist);
		mName = (EditText) findViewById(R.id.titleEdit);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			// Trimming makes input of only spaces count as blank, and the returned name carries no
			// outer spaces.
			String name = mName.getText().toString().trim();
			// A blank name keeps the dialog open.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
			} else {
				setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", name));
				finish();
			}
			break;
		}
	}
}
