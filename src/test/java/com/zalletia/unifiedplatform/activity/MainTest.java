/*
 * Robolectric tests of MainActivity against data files written in setUp. Two apps and two adverts
 * are set up, and in each case the second has no image that can be downloaded. The helpers start
 * the screen, wait until the list has its rows, tap rows, and send touch sequences. resourceOf
 * tells apart the drawables decoded from resources, which are the placeholders, from images that
 * were downloaded.
 */
package com.zalletia.unifiedplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalletia.unifiedplatform.Portal;
import com.zalletia.unifiedplatform.R;
import com.zalletia.unifiedplatform.appupdate.DownLoadNotifiTool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Path data;

	@Before
	public void setUp() throws Exception {
		data = Portal.serve();
		// The static download state is cleared so that one test's isDownOver value or tool
		// instance cannot change how a tap is handled in the next.
		Portal.forgetDownloads();
		// The sample bus image is served as icon.png. REPLACE_EXISTING is needed because the data
		// directory persists across tests.
		Files.copy(Paths.get("stubs/server/data/bus.png"), data.resolve("icon.png"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The first app has an icon, a remark, a class to start and a download file. The second
		// has an icon that does not exist and an empty download URL. The {server} token is written
		// as it stands, and the icon test shows that it reaches this server's icon.png.
		Files.writeString(data.resolve("eAppInfos.json"), "[{\"APP_NAME\":\"电子票\",\"APP_REMARK\":\"乘车\",\"APP_ICON_URL\":\"{server}/icon.png\","
				+ "\"APP_PACKAGE_NAME\":\"com.example.ticket\",\"APP_CLASS_NAME\":\"com.example.ticket.Main\",\"APP_DOWNLOAD_URL\":\"{server}/ticket.apk\"},"
				+ "{\"APP_NAME\":\"无址\",\"APP_ICON_URL\":\"{server}/none.png\",\"APP_PACKAGE_NAME\":\"com.example.nourl\",\"APP_DOWNLOAD_URL\":\"\"}]");
		// The first advert's image is served and the second's is missing. Each advert links to a
		// different address, which the tap test uses to tell them apart.
		Files.writeString(data.resolve("epics.json"), "[{\"PIC_URL\":\"{server}/icon.png\",\"PIC_JUMP_URL\":\"http://www.example.com/a\"},"
				+ "{\"PIC_URL\":\"{server}/none.png\",\"PIC_JUMP_URL\":\"http://www.example.com/b\"}]");
	}

	private static Activity startMain() throws Exception {
		return Portal.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static ListView filledList(Activity main) throws Exception {
		ListView list = main.findViewById(R.id.appListView);
		// The list has two rows, one for each app in eAppInfos.json, so a different count in the
		// data means this wait times out.
		Portal.idleUntil(() -> list.getChildCount() == 2);
		return list;
	}

	private static void tap(ListView list, int position) {
		// The position is also passed as the row id. Idling afterwards runs any work the click
		// posted.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int resourceOf(ImageView view) {
		// The cast assumes a BitmapDrawable. getCreatedFromResId gives the resource id the bitmap
		// was decoded from, which differs from a placeholder id for a downloaded image.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static void touch(View view, int action, float x) {
		// Touches are sent at a fixed y of 50 with no modifier keys, so only x changes along a
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0));
		// The short sleep spaces the events apart in time, giving a gesture detector a non-zero
		// duration from which to judge the motion.
		SystemClock.sleep(10);
	}

	private static void fling(View view, float from, float to) {
		// The swipe goes down, then halfway, then up: 300 to 100 passes through 200, a 200-pixel
		// swipe to the left.
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(view, MotionEvent.ACTION_UP, to);
	}

	@Test
	public void headerShowsTitleCityAndVersion() throws Exception {
		Activity main = startMain();
		assertEquals("首页", ((TextView) main.findViewById(R.id.topTitleTv)).getText().toString());
		assertEquals("成都", ((TextView) main.findViewById(R.id.topLeftTv)).getText().toString());
		// The expected string is the version label prefixed with "Ver: ", so the test also pins
		// the app's configured version name.
		assertEquals("Ver: Portal-release-1.0", ((TextView) main.findViewById(R.id.versionTv)).getText().toString());
	}

	@Test
	public void appListShowsNameRemarkAndIconOrLogo() throws Exception {
		ListView list = filledList(startMain());
		View row = list.getChildAt(0);
		assertEquals("电子票", ((TextView) row.findViewById(R.id.appName)).getText().toString());
		assertEquals("乘车", ((TextView) row.findViewById(R.id.appDes)).getText().toString());
		ImageView loaded = row.findViewById(R.id.appIcon);
		// The second row's icon URL is missing, so its load fails and it must fall back to the
		// app_logo drawable.
		ImageView failed = list.getChildAt(1).findViewById(R.id.appIcon);
		Portal.idleUntil(() -> loaded.getDrawable() != null && failed.getDrawable() != null);
		assertNotEquals(R.drawable.app_logo, resourceOf(loaded));
		assertEquals(R.drawable.app_logo, resourceOf(failed));
	}

	@Test
	public void reusedRowKeepsItsNewItemsIcon() throws Exception {
		ImageView icon;
		// The socket is bound but never accepts, so a request for slow.png gets no answer until
		// the socket closes at the end of this block.
		try (ServerSocket slow = new ServerSocket(0)) {
			Files.writeString(data.resolve("eAppInfos.json"), "[{\"APP_NAME\":\"慢\",\"APP_ICON_URL\":\"http://localhost:" + slow.getLocalPort() + "/slow.png\"},"
					+ "{\"APP_NAME\":\"电子票\",\"APP_ICON_URL\":\"{server}/icon.png\"}]");
			ListView list = filledList(startMain());
			// the list reuses the first row for the second item while the first icon still loads
			icon = list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.appIcon);
			// The reused row receives the second item's icon while the first item's load is still
			// stuck.
			Portal.idleUntil(() -> icon.getDrawable() != null);
		}
		// the first icon's load now fails
		long end = System.currentTimeMillis() + 1000;
		// A second is allowed for the failed load to be delivered once the socket closes.
		Portal.idleUntil(() -> System.currentTimeMillis() > end);
		// The late failure of the first item must not put the logo into the row that now shows the
		// second item.
		assertNotEquals(R.drawable.app_logo, resourceOf(icon));
	}

	@Test
	public void failedAppListToasts() throws Exception {
		// Without the list file the server cannot answer the list request, and the screen must
		// report the failure with a toast.
		Files.delete(data.resolve("eAppInfos.json"));
		startMain();
		Portal.idleUntil(() -> "获取应用列表失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void installedAppStartsOrToastsWhenItCannot() throws Exception {
		PackageInfo ticket = new PackageInfo();
		ticket.packageName = "com.example.ticket";
		// Registering the package makes the installed check true, so a tap starts the app instead
		// of offering a download.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ticket);
		ListView list = filledList(startMain());
		tap(list, 0);
		assertEquals(new ComponentName("com.example.ticket", "com.example.ticket.Main"), Portal.nextStarted().getComponent());

		// With activity checking on, starting an activity the package manager cannot resolve
		// throws. The app then shows its launch-failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(list, 0);
		assertEquals("启动应用失败，请重新安装应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uninstalledAppOffersDownloadThenInstaller() throws Exception {
		// 3000 zero bytes are enough for the download to be complete and be offered to the
		// installer.
		Files.write(data.resolve("ticket.apk"), new byte[3000]);
		Activity main = startMain();
		tap(filledList(main), 0);
		AlertDialog offer = Portal.dialog("是否下载安装“电子票”应用?");
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent installer = Portal.nextStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The download is saved in the screen's cache directory under the last part of its URL,
		// ticket.apk.
		assertEquals(Uri.fromFile(new File(main.getCacheDir(), "ticket.apk")), installer.getData());
	}

	@Test
	public void failedDownloadToasts() throws Exception {
		Files.deleteIfExists(data.resolve("ticket.apk"));
		tap(filledList(startMain()), 0);
		Portal.dialog("是否下载安装“电子票”应用?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Portal.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uninstalledAppToastsWhileDownloadingOrWithoutAddress() throws Exception {
		Activity main = startMain();
		ListView list = filledList(main);
		// A value of 0 marks a download as in progress. A tap then shows the waiting toast and
		// must leave the partly written file alone, as the exists check shows.
		DownLoadNotifiTool.isDownOver = 0;
		File downloading = new File(main.getCacheDir(), "ticket.apk");
		Files.write(downloading.toPath(), new byte[10]);
		tap(list, 0);
		assertEquals("下载中,请等待下载完成", ShadowToast.getTextOfLatestToast());
		assertTrue(downloading.exists());

		// Once the download is marked finished, the second app's empty download URL leads to the
		// no-address toast.
		DownLoadNotifiTool.isDownOver = 1;
		tap(list, 1);
		assertEquals("下载地址不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertsPageWithDotsAndMoveOnEveryFiveSeconds() throws Exception {
		Activity main = startMain();
		ViewFlipper flipper = main.findViewById(R.id.mViewFliper);
		LinearLayout dots = main.findViewById(R.id.adRatioLy);
		Portal.idleUntil(() -> flipper.getChildCount() == 2);
		assertEquals(2, dots.getChildCount());
		// Each advert gets a dot, and the first dot is drawn selected because the first advert
		// shows first.
		assertEquals(R.drawable.home_img_ratio_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.home_img_ratio, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		ImageView loaded = (ImageView) flipper.getChildAt(0);
		// The first advert image starts as the ad1 placeholder and changes once its download
		// arrives. The second has no image, so it stays ad1.
		Portal.idleUntil(() -> resourceOf(loaded) != R.drawable.ad1);
		assertEquals(R.drawable.ad1, resourceOf((ImageView) flipper.getChildAt(1)));

		// The check is only for more than 3000 ms of real time, giving slack around the
		// five-second rotation.
		long shown = System.currentTimeMillis();
		Portal.idleUntil(() -> flipper.getDisplayedChild() == 1);
		assertTrue(System.currentTimeMillis() - shown > 3000);
		assertEquals(R.drawable.home_img_ratio_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void advertRotationStopsWithTheScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewFlipper flipper = main.get().findViewById(R.id.mViewFliper);
		Portal.idleUntil(() -> flipper.getChildCount() == 2);
		// Taking the screen through pause, stop and destroy must end the rotation thread. The
		// thread is joined for up to a second before its state is checked.
		main.pause().stop().destroy();
		main.get().thread.join(1000);
		assertFalse(main.get().thread.isAlive());
	}

	@Test
	public void advertsFlingByHandAndOpenOnTap() throws Exception {
		Activity main = startMain();
		ViewFlipper flipper = main.findViewById(R.id.mViewFliper);
		Portal.idleUntil(() -> flipper.getChildCount() == 2);
		// A leftward swipe shows the next advert.
		fling(flipper, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		// A rightward swipe goes back to the first advert.
		fling(flipper, 100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idle();
		// Flings change page only, so no link may have been opened.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Down and up at the same x count as a tap. It opens the link of the advert shown, which
		// is advert a after the flings.
		touch(flipper, MotionEvent.ACTION_DOWN, 100);
		touch(flipper, MotionEvent.ACTION_UP, 100);
		Intent opened = Portal.nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://www.example.com/a"), opened.getData());
	}

	@Test
	public void cityAreaOpensPopupThenChooseCity() throws Exception {
		Activity main = startMain();
		main.findViewById(R.id.chooseCityLayout).performClick();
		// Clicking the city area shows a popup, which is read back as the application's latest
		// popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().performClick();
		// Clicking the popup's content starts the city screen and sets slide_left_in as the main
		// screen's transition.
		assertEquals(R.anim.slide_left_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

		// The started intent is built like any other so that the city screen can be checked.
		Activity city = Portal.start(Portal.nextStarted());
		assertEquals("选择城市", ((TextView) city.findViewById(R.id.topTitleTv)).getText().toString());
		View back = city.findViewById(R.id.back);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(city.isFinishing());
		// Back finishes the city screen with slide_right_out as its transition.
		assertEquals(R.anim.slide_right_out, shadowOf(city).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity main = startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Only a key-down event is sent. The first back press shows the confirm toast instead of
		// leaving.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second press, soon after the first, calls System.exit, which exits catches so that
		// the test JVM goes on.
		assertTrue(Portal.exits(() -> main.dispatchKeyEvent(back)));
		assertTrue(main.isFinishing());
	}
}
