/*
 * Test support for driving the app under Robolectric. The server helpers start one HTTP server
 * process per JVM and record its URL and data directory in system properties, which later calls
 * and the app read back. The activity helpers resolve and build activities the way the platform
 * would. The waiting helpers alternate between idling the main looper and real sleeps, so that
 * work on background threads, such as downloads, can finish while its posted results get run.
 */
package com.zalletia.unifiedplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalletia.unifiedplatform.appupdate.DownLoadNotifiTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: does the host's part, starting activities as Android does and running the main
 * looper, and runs the catalogue stand-in (stubs/server) that server.url points the app at.
 */
public class Portal {

	/** Starts the stand-in over data once for the JVM and points server.url at it; gives its data directory. */
	public static Path serve(Path data) throws IOException {
		// The catalogue.data property marks that a server is already running. Once it is set,
		// every later call ignores its argument, including a null one.
		if (System.getProperty("catalogue.data") == null) {
			// The server's source file is run through the current JDK's java launcher, with the
			// data directory and "0" as its arguments. The server's error stream is shared with
			// the test output.
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/server/CatalogueServer.java", data.toString(), "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// The hook destroys the server process when the test JVM ends, so no server outlives
			// the run.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// readLine blocks until the server prints its first line. That line is taken as the
			// base URL, so the server must print it before anything else on standard output.
			System.setProperty("server.url", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
			System.setProperty("catalogue.data", data.toString());
		}
		// The path returned is always the one from the first call, whatever this call passed.
		return Paths.get(System.getProperty("catalogue.data"));
	}

	/** The stand-in over a data directory that the tests write. */
	public static Path serve() throws IOException {
		// A new temporary directory is created only before the server exists. Later calls pass
		// null, which the branch above never reads.
		return serve(System.getProperty("catalogue.data") == null ? Files.createTempDirectory("catalogue") : null);
	}

	/** Forgets the download tool and its state that an earlier test's activity left behind. */
	public static void forgetDownloads() throws ReflectiveOperationException {
		// The download tool's static field instance is cleared by reflection, so the next use
		// builds a new object.
		Field instance = DownLoadNotifiTool.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// isDownOver is put back to -1 because tests set it to other values, and a static field
		// would otherwise carry those values into the next test.
		DownLoadNotifiTool.isDownOver = -1;
	}

	/** Starts the activity that the manifest's launcher entry names. */
	public static Activity launch() throws ClassNotFoundException, IOException {
		// The server is started first so that server.url is set before the app reads it during
		// startup.
		serve();
		Application app = RuntimeEnvironment.getApplication();
		// The query finds the manifest entry with MAIN and LAUNCHER in this app's package.
		// resolveActivity gives null if there is none, and the next line would then throw.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// Setting the class name makes the intent explicit, so start can load the activity class
		// from it.
		return start(intent.setClassName(app, info.activityInfo.name));
	}

	/** Starts the activity that an intent names, as the system would. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The class is loaded by name. asSubclass throws ClassCastException when the named class
		// is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and becoming visible, and the
		// intent is the one it sees in getIntent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for an activity that the app starts (the latest one, where several wait). */
	public static Intent nextStarted() throws InterruptedException {
		// A one-element array lets the lambda hand back the intent it took. getNextStartedActivity
		// removes the intent it returns, so the value must be kept on the first successful try.
		Intent[] next = {null};
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for an alert dialog with this message to show. */
	public static AlertDialog dialog(String message) throws InterruptedException {
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null", so a dialog without a message never
			// matches and the check never throws.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		// The latest dialog is read again after the wait. It is the one that matched unless
		// another dialog appeared in between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs action with System.exit stopped, so that the JVM goes on; tells whether it reached System.exit. */
	public static boolean exits(Runnable action) {
		boolean[] exited = {false};
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes, so code under the manager can still run, and the
			// finally block can remove the manager.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The flag is set before throwing, so the catch below can tell an intercepted exit
				// from any other failure.
				exited[0] = true;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// The SecurityException from checkExit reaches here as a RuntimeException. Only other
			// exceptions are rethrown.
			if (!exited[0]) {
				throw e;
			}
		} finally {
			// The manager is removed in every case, so later tests run with a normal System.exit.
			System.setSecurityManager(null);
		}
		return exited[0];
	}

	/** Runs the main looper until done holds, for at most ten seconds of real time. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked before idling, so a condition that already holds returns at
		// once without running any queued tasks.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Idling runs the tasks that background threads have posted to the main looper, such
			// as download callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			// The real sleep gives background threads time to progress between checks. With it,
			// the ten-second deadline works out to about 500 rounds at most.
			Thread.sleep(20);
		}
	}
}
