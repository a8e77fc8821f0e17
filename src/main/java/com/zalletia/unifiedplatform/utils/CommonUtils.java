/*
 * Static helpers for activities. Version lookup, opening a cached installer and changing a file's
 * mode all pass straight to the app-update classes. The class also builds a dismissable popup,
 * checks through the package manager whether a package is installed, and starts a named activity
 * in another package by an explicit component.
 */
package com.zalletia.unifiedplatform.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import com.zalletia.unifiedplatform.appupdate.AppDownUtils;
import com.zalletia.unifiedplatform.appupdate.DownLoadNotifiTool;

public class CommonUtils {

	//获取当前程序版本号
	public static String getVersion(Context context) {
		return AppDownUtils.getVersion(context);
	}

	//打开缓存目录中的安装包
	public static void openApk(Context context, String appName) {
		AppDownUtils.openApk(context, appName);
	}

	// 修改文件权限为644
	public static void chmod(String permission, String path) {
		DownLoadNotifiTool.chmod(permission, path);
	}

	/**
	 * Passing true as the last constructor argument makes the popup focusable. Width and height
	 * are the caller's layout values in pixels or LayoutParams constants.
	 */
	public static PopupWindow popupWindow(Activity activity, View view, int background, int width, int height) {
		PopupWindow pop = new PopupWindow(view, width, height, true);
		pop.setBackgroundDrawable(activity.getResources().getDrawable(background));
		// A background drawable is set first because PopupWindow needs one to be dismissed by
		// touches outside it on older platform versions.
		pop.setOutsideTouchable(true);
		return pop;
	}

	//应用是否已安装
	public static boolean appInstallation(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details. Only whether the lookup succeeds matters
			// here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is reported by NameNotFoundException, which is turned into false.
			// Other exceptions are not caught.
			return false;
		}
	}

	//启动已安装应用的指定Activity
	public static void startNewApk(Activity activity, String packageName, String className) {
		Intent intent = new Intent();
		// With an explicit component, the target activity must exist in that package. Otherwise
		// startActivity throws ActivityNotFoundException to the caller.
		intent.setComponent(new ComponentName(packageName, className));
		activity.startActivity(intent);
	}
}
