/*
 * Keeps process-wide static state: a context and a list of open activities that screens register
 * into. It also has helpers to finish them all and end the process, and to show short toasts.
 */
package com.zalletia.unifiedplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class BaseApplication extends Application{
	public static boolean isRelease = true;//是否为发布版
	private static  Context context;
	public static void setContext(Context context) {
		BaseApplication.context = context;
	}
	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The list exists only from here on, so calling addActivity before the application is
		// created would throw a NullPointerException.
		activityList = new ArrayList<Activity>();
		context = getBaseContext();
	}

	public static ArrayList<Activity> activityList;

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void exit() {
		for (Activity ac : activityList) {
			if (ac != null) {
				ac.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}	
	
	public static void showToast(Context context,String toast) {
		// Null or empty text shows the fixed placeholder message instead of an empty toast.
		if(toast!=null&&!toast.equals("")){
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "正在建设中", Toast.LENGTH_SHORT).show();
		}
	}


}
