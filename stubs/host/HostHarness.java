package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ralrefen.xvideo.player.UniX_MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host harness: Robolectric stands in for the device. It registers the MediaStore stand-in, scans
 * the folder given as -Dvideos=..., starts UniX_MainActivity, prints the texts the screen shows and
 * writes target/screen.png.
 * Run: mvn -B test -Dtest=HostHarness -Dsurefire.failIfNoSpecifiedTests=false -Dvideos=/path/to/videos
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class HostHarness {

	@Test
	public void run() throws Exception {
		MediaStoreStub.install();
		MediaStoreStub.scan(RuntimeEnvironment.getApplication(), new File(System.getProperty("videos", ".")));
		UniX_MainActivity activity = Robolectric.buildActivity(UniX_MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
