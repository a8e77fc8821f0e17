/*
 * Follows a running app in a single long test. The app is launched against the sample data, and
 * the test then polls for up to a few seconds. Each poll starts any new activity in the app's own
 * package, reports each new dialog and toast once, and idles the main looper. show prints a
 * window's visible texts and saves the window as a numbered PNG.
 */
package com.zalletia.unifiedplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not part of the plain test run: mvn -B test -Dtest=PortalLauncher
 * Starts the app as Android does, from the manifest's launcher entry, against the catalogue
 * stand-in over its sample data (stubs/server/data), and follows it for some seconds of real time
 * (-Dseconds=N, 8 by default): each activity it starts is started, and each screen, dialog and
 * toast has its visible texts printed; screens and dialogs are saved as PNGs under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortalLauncher {

	/**
	 * The directory is relative to the working directory, so the images land under the project's
	 * target folder when Maven runs the test.
	 */
	private final File screens = new File("target/screens");
	/**
	 * This counter numbers the images in capture order, so the files sort in the order the screens
	 * appeared.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		// This must be the first serve call in the JVM, because only the first call decides which
		// data directory the server uses.
		Portal.serve(Paths.get("stubs/server/data"));
		screens.mkdirs();
		Activity activity = Portal.launch();
		show(activity.getWindow(), activity.getClass().getSimpleName());
		Set<Object> seen = new HashSet<>();
		// The seconds property is read as a long, defaulting to 8, so the loop runs for 8000 ms of
		// wall time by default.
		long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
		while (System.currentTimeMillis() < end) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only intents naming a component in this app's package are started. Implicit intents
			// such as an installer view, and activities of other packages, are only printed.
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
				activity = Portal.start(next);
				show(activity.getWindow(), activity.getClass().getSimpleName());
			} else if (next != null) {
				System.out.println("== started " + next);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The set holds each dialog and toast object that has been reported, so one that stays
			// latest over many polls is shown only once.
			if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
				show(dialog.getWindow(), "dialog");
			}
			Toast toast = ShadowToast.getLatestToast();
			if (toast != null && seen.add(toast)) {
				System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			}
			// The main looper is idled each round, so posted UI work, such as results from
			// background threads, takes effect while the test watches.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final capture records the last activity as it stands at the end, after any changes
		// made since it was first shown.
		show(activity.getWindow(), activity.getClass().getSimpleName());
	}

	private void show(Window window, String name) throws IOException {
		View root = window.getDecorView();
		// The counter is incremented before use, so the first file is named like
		// 1-WelcomeActivity.png.
		File png = new File(screens, ++shots + "-" + name + ".png");
		System.out.println("== " + name + " (" + png + ")");
		print(root);
		// The bitmap takes the decor view's current size. A window that has not been laid out has
		// zero size, and createBitmap throws for that.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are printed. Views with empty text are
		// skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Children are visited depth first in child order, which roughly follows the layout's
		// order on screen.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
