/*
 * Robolectric tests for the helper classes. Each test calls them directly against the simulated
 * platform. Tests that need HTTP write files into the data directory that Portal.serve returns and
 * reach them through the base URL from the server.url property. This is the same directory and
 * server for the whole JVM, so a file written here stays visible to later tests.
 */
package com.zalletia.unifiedplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zalletia.unifiedplatform.appupdate.AppDownUtils;
import com.zalletia.unifiedplatform.appupdate.HttpDownloader;
import com.zalletia.unifiedplatform.net.HttpNet;
import com.zalletia.unifiedplatform.utils.FileUtils;
import com.zalletia.unifiedplatform.utils.PhoneHelper;
import com.zalletia.unifiedplatform.utils.SharePreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private Application app;
	private Path data;
	private String server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// serve must run before server.url is read, because the first call in the JVM is what sets
		// that property.
		data = Portal.serve();
		server = System.getProperty("server.url");
	}

	@Test
	public void sharePreferenceManagerSavesToDefaultPreferencesWithDefaults() {
		SharePreferenceManager preferences = SharePreferenceManager.instance();
		// The value is stored under the key account_pre_key in the default shared preferences,
		// which the next assertion reads directly.
		preferences.saveAccount(app, "alice");
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("account_pre_key", null));
		assertEquals("alice", preferences.getAccount(app));
		// When nothing has been saved, the getters return these defaults: an empty session id, 10
		// for self growth and true for upload status.
		assertEquals("", preferences.getSeId(app));
		assertEquals(10, preferences.getSelfGrowth(app));
		assertTrue(preferences.getUploadPreOk(app));
	}

	@Test
	public void phoneHelperReadsThePhoneAndMapsOperators() {
		// The permission is granted first so that the helper can read the SIM serial, device id
		// and subscriber id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimSerialNumber("89860012345678901234");
		shadowOf(telephony).setDeviceId("860000000000001");
		PhoneHelper phone = PhoneHelper.instance(app);
		assertEquals("89860012345678901234", phone.getICCID());
		assertEquals("860000000000001", phone.getIMEI());
		// Each pair is subscriber id, then expected result. Ids beginning 46000 or 46002 map to
		// 0000, 46001 to 0001, 46003 to 0002, and a null id to 0000. An id with any other prefix,
		// such as 310260123, comes back unchanged.
		String[][] operators = {{"460001234", "0000"}, {"460021234", "0000"}, {"460011234", "0001"}, {"460031234", "0002"},
				{null, "0000"}, {"310260123", "310260123"}};
		for (String[] operator : operators) {
			shadowOf(telephony).setSubscriberId(operator[0]);
			// The subscriber id doubles as the assertion message, so a failure names the case that
			// broke.
			assertEquals(operator[0], operator[1], phone.getSubscriberId());
		}
	}

	@Test
	public void fileUtilsWritesAndDeletesOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileUtils.isExistsSDCard());
		FileUtils files = new FileUtils(app);
		// The SD path is the external storage directory with a trailing slash, so file names can
		// be appended directly.
		assertEquals(Environment.getExternalStorageDirectory() + "/", files.getSDPATH());
		File note = new File(files.getSDPATH(), "note.txt");
		FileUtils.writeStringToFile("first", note.getPath());
		FileUtils.writeStringToFile("second", note.getPath());
		// The second write replaces the first rather than appending, and each write ends the text
		// with a newline.
		assertEquals("second\n", Files.readString(note.toPath()));
		assertTrue(files.isFileExist("note.txt"));
		assertTrue(FileUtils.delByPath(files.getSDPATH(), "note.txt"));
		assertFalse(files.isFileExist("note.txt"));
	}

	@Test
	public void httpDownloaderFetchesTextAndFilesOntoExternalStorage() throws Exception {
		Files.writeString(data.resolve("notes.txt"), "line one\nline two\n");
		HttpDownloader downloader = new HttpDownloader();
		// download joins the lines without separators, so "line one\nline two\n" becomes "line
		// oneline two".
		assertEquals("line oneline two", downloader.download(server + "/notes.txt"));

		FileUtils files = new FileUtils(app);
		// downFile saves under the SD path plus the directory argument. It returns 0 when it
		// writes a new file.
		assertEquals(0, downloader.downFile(app, server + "/notes.txt", "portal/", "notes.txt"));
		assertEquals("line one\nline two\n", Files.readString(new File(files.getSDPATH(), "portal/notes.txt").toPath()));
		// The same call again returns 1 because the target file already exists. The test shows no
		// second download is needed for this result.
		assertEquals(1, downloader.downFile(app, server + "/notes.txt", "portal/", "notes.txt"));
		// A URL the server does not have yields -1.
		assertEquals(-1, downloader.downFile(app, server + "/missing.txt", "portal/", "missing.txt"));

		// downAllFile uses different codes from downFile: 1 for success here and 0 for the missing
		// file below.
		assertEquals(1, downloader.downAllFile(app, server + "/notes.txt", "all.txt"));
		assertEquals("line one\nline two\n", Files.readString(new File(files.getSDPATH(), "all.txt").toPath()));
		assertEquals(0, downloader.downAllFile(app, server + "/missing.txt", "all.txt"));
	}

	@Test
	public void httpNetPostsAFormAndReturnsTheAnswer() throws Exception {
		Files.writeString(data.resolve("epics.json"), "[]");
		String answer = HttpNet.instance().post(server + "/ecloudy/app/epics", new NameValuePair[] {new NameValuePair("city", "成都")});
		// The server wraps the file's content in a JSON object with INFO 0000, an empty ERROR and
		// the content under RESLUT. post returns that body unchanged, Chinese form value included.
		assertEquals("{\"INFO\":\"0000\",\"ERROR\":\"\",\"RESLUT\":[]}", answer);
	}

	@Test
	public void installationDialogOpensTheDownloadedFileAndCancelsOnlyWhenNotForced() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// isExistUpFile looks in the activity's cache directory, which is why creating the empty
		// file there turns the result true.
		assertFalse(AppDownUtils.isExistUpFile(activity, "app.apk"));
		new File(activity.getCacheDir(), "app.apk").createNewFile();
		assertTrue(AppDownUtils.isExistUpFile(activity, "app.apk"));

		boolean[] installed = {false};
		AppDownUtils.InstallationCallBack callBack = new AppDownUtils.InstallationCallBack() {
			public void downloadUpdate() {
			}

			public void cancel() {
			}

			public void installation() {
				installed[0] = true;
			}
		};
		// Because the file is already cached, the dialog offers installation instead of a
		// download. A flag of "1" hides the negative button, as asserted next.
		AppDownUtils.installationDialog(activity, server + "/app.apk", "1", callBack);
		AlertDialog dialog = Portal.dialog("该应用已下载,是否安装！");
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so the looper must idle before the
		// started installer intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "app.apk")), installer.getData());
		assertTrue(installed[0]);

		// With AppDownUtils.ZERO as the flag, the cancel button stays and keeps its label.
		AppDownUtils.installationDialog(activity, server + "/app.apk", AppDownUtils.ZERO, callBack);
		assertEquals("取消", Portal.dialog("该应用已下载,是否安装！").getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void showToastShowsTheTextOrAPlaceholder() {
		BaseApplication.showToast(app, "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// An empty or null text shows the same placeholder message instead of an empty toast.
		BaseApplication.showToast(app, "");
		assertEquals("正在建设中", ShadowToast.getTextOfLatestToast());
		BaseApplication.showToast(app, null);
		assertEquals("正在建设中", ShadowToast.getTextOfLatestToast());
	}
}
