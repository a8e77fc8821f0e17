/*
 * Robolectric tests of WelcomeActivity's startup checks. Tests remove the active network, or write
 * an appVersion.json with a version, a forced-update flag and a download URL, then launch the app
 * and watch which dialog appears and which activities start. Clearing the download state in setUp
 * keeps each test's download independent.
 */
package com.zalletia.unifiedplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalletia.unifiedplatform.Portal;
import com.zalletia.unifiedplatform.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * These are the exact messages Portal.dialog waits for, so a change to the app's texts must be
	 * made here too.
	 */
	private static final String OFFER = "有新版本发布，是否下载安装?";
	private static final String NO_NETWORK = "当前网络不可用,请先设置网络!";
	private Path data;

	@Before
	public void setUp() throws Exception {
		data = Portal.serve();
		Portal.forgetDownloads();
	}

	private void serverVersion(String version, int needFlag) throws Exception {
		// The need flag is written unquoted as a JSON number. 1 marks a forced update and 0 a
		// cancellable one.
		Files.writeString(data.resolve("appVersion.json"), "{\"APP_VERSION\":\"" + version + "\",\"APP_NEED_FLAG\":" + needFlag
				+ ",\"APP_DOWNLOAD_URL\":\"{server}/update.apk\"}");
	}

	private static void assertMainStarted() throws Exception {
		assertEquals(MainActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
	}

	private static void noNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's network check report no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void noNetworkAlertExitsTheApp() throws Exception {
		noNetwork();
		Activity welcome = Portal.launch();
		AlertDialog alert = Portal.dialog(NO_NETWORK);
		// The click is made under exits, so the app's exit is caught instead of stopping the test
		// JVM.
		assertTrue(Portal.exits(() -> {
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click's effect is posted, so the main looper is idled while the exit check is
			// still installed.
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noNetworkAlertShowsAgainAfterTurning() throws Exception {
		noNetwork();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog first = Portal.dialog(NO_NETWORK);
		welcome.recreate();
		// Recreating the screen shows a new alert. The wait is for a dialog object different from
		// the first before checking its message.
		Portal.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		Portal.dialog(NO_NETWORK);
	}

	@Test
	public void newVersionOffersInstallAndCancelGoesOn() throws Exception {
		// Version 2.0 counts as newer than the app, while 1.0 further down does not.
		serverVersion("2.0", 0);
		Portal.launch();
		AlertDialog offer = Portal.dialog(OFFER);
		assertEquals("安装", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertMainStarted();
	}

	@Test
	public void forcedUpdateCannotBeCancelled() throws Exception {
		// With the need flag set to 1, the negative button is hidden so that the update cannot be
		// declined.
		serverVersion("2.0", 1);
		Portal.launch();
		assertEquals(View.GONE, Portal.dialog(OFFER).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void sameVersionOrFailedCheckGoesOnWithoutOffer() throws Exception {
		// With an equal version, no offer is made and the screen moves straight on to
		// MainActivity.
		serverVersion("1.0", 0);
		Portal.launch();
		assertMainStarted();
		// The latest dialog is still the progress dialog shown while checking, which proves that
		// no offer dialog appeared.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Without the version file the check fails, and startup goes on in the same way as for an
		// equal version.
		Files.delete(data.resolve("appVersion.json"));
		Portal.launch();
		assertMainStarted();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void installDownloadsWithProgressThenOpensInstaller() throws Exception {
		serverVersion("2.0", 1);
		// 50000 bytes let the test confirm below that the whole file was saved.
		Files.write(data.resolve("update.apk"), new byte[50000]);
		Activity welcome = Portal.launch();
		Portal.dialog(OFFER).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// both start, in an order that the download's speed decides
		Intent first = Portal.nextStarted();
		Intent second = Portal.nextStarted();
		// Only the installer intent is implicit and has no component, which is how the two intents
		// are told apart.
		Intent installer = first.getComponent() == null ? first : second;
		assertEquals(MainActivity.class.getName(), (installer == first ? second : first).getComponent().getClassName());
		File apk = new File(welcome.getCacheDir(), "update.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		// The saved file's length must equal the served size, proving that the download completed.
		assertEquals(50000, apk.length());

		NotificationManager manager = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download reports progress through a notification built from the notification layout.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
		View shown = notification.contentView.apply(welcome, null);
		// After the download, the notification's text shows the finished state.
		assertEquals("当前进度：已完成", ((TextView) shown.findViewById(R.id.n_text)).getText().toString());
	}
}
