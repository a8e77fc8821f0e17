/*
 * Static helpers that drive the app update flow through dialogs. updateAppVersion removes any old
 * copy of the package from the cache directory and, for a non-empty URL, shows updateDialog; its
 * confirm button hands the download to DownLoadNotifiTool and then notifies the caller's
 * InstallationCallBack. installationDialog offers to install an already downloaded package through
 * openApk. Both dialogs are non-cancelable and add a cancel button only when forcedUpdate equals
 * ZERO, so a forced update leaves the confirm button as the only way out. File names are the URL's
 * last path segment, resolved against the app cache directory.
 */
package com.zalletia.unifiedplatform.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AppDownUtils {
	/**
	 * The forcedUpdate value that marks an optional update; any other string hides the cancel
	 * button.
	 */
	public final static String ZERO="0";
	/**
	 * Reports the user's choice: downloadUpdate once a download has been started, installation
	 * once the installer has been launched, cancel when the cancel button is pressed.
	 */
	public static interface InstallationCallBack { 
		public abstract void downloadUpdate();   
		public abstract void cancel();   
		public abstract void installation();   
	
	} 
	//获取当前程序版本号
	public static String getVersion(Context context){
		// Stays empty if the package lookup throws, so callers get "" rather than an exception.
		String  version="";
		try {
			PackageManager packageManager=context.getPackageManager();
			PackageInfo packinfo=packageManager.getPackageInfo(context.getPackageName(), 0);
			version=packinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static String BitmapStrByBase64(Bitmap bit){  
        ByteArrayOutputStream bos=new ByteArrayOutputStream();  
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes=bos.toByteArray();  
        // Quality 100 JPEG bytes encoded with Base64.DEFAULT, which wraps the output into lines.
        return Base64.encodeToString(bytes, Base64.DEFAULT);  
    } 
	

	public static boolean isExistUpFile(Context context,String filePath){

		File file = new File(context.getCacheDir().getAbsolutePath()+"/"+filePath);//查看本地是否存在版本更新文件
		return file.exists();
	}

	private static String getFileName(String url){
		// Takes everything after the last slash, so a URL ending in /dl/app.apk yields app.apk;
		// with no slash, lastIndexOf returns -1 and the whole string comes back.
		return url.substring(url.lastIndexOf("/")+1,url.length());
	}

	public static void installationDialog(final Activity context,final String url,final String forcedUpdate,final AppDownUtils.InstallationCallBack installationCallBack){
		final String appName=url.substring(url.lastIndexOf("/")+1,url.length());//获得版本更新文件名
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提醒");
		builder.setMessage("该应用已下载,是否安装！");
		builder.setPositiveButton("安装", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				AppDownUtils.openApk(context,appName);
				installationCallBack.installation();
			}
		});

		//非强制更新时才可取消
		if(forcedUpdate.equals(ZERO))builder.setNegativeButton("取消",new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				installationCallBack.cancel();
			}

		});
		// Back presses and outside touches cannot dismiss the dialog, so a forced update can only
		// be left through the confirm button.
		builder.setCancelable(false);
		builder.create().show();
	}

	public static void openApk(Context context,String appName){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果在Activity之外启动必须指定task
		intent.setAction(Intent.ACTION_VIEW);
		// Looks for the package where updateDialog saves it: the cache directory plus the file
		// name from the URL.
		File file = new File(context.getCacheDir().getAbsoluteFile()+"/"+appName);
		intent.setDataAndType(Uri.fromFile(file),  "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void updateDialog(final Activity activity,final String url,final String notifiName,final int notifiIconId,final String forcedUpdate,String dialogMessage,final AppDownUtils.InstallationCallBack installationCallBack){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提醒");
		builder.setMessage(dialogMessage);
		builder.setPositiveButton("安装", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				String appName=getFileName(url);
				// The path ends with a slash because DownLoadNotifiTool joins path and name
				// without a separator.
				DownLoadNotifiTool.instance(activity).updateAppVersion(url, appName,
						activity.getCacheDir().getAbsolutePath()+"/", notifiName, notifiIconId,forcedUpdate);
				// Called as soon as the download has been queued, before it completes.
				installationCallBack.downloadUpdate();
			}
		});
		//非强制更新时才可取消
		if(forcedUpdate.equals(ZERO))builder.setNegativeButton("取消",new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				installationCallBack.cancel();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
	/**
	 *
	 * @param activity 上下文
	 * @param url		更新地址
	 * @param notifiName  通知栏显示名称
	 * @param notifiIconId 通知栏图标
	 * @param forcedUpdate	是否强制更新 0为不强制
	 */
	public static void updateAppVersion(final Activity activity,final String url,String notifiName
			,int notifiIconId,String forcedUpdate,String dialogMessage,
										final AppDownUtils.InstallationCallBack installationCallBack) {

		final String appName=getFileName(url);
		try {
			File file = new File(activity.getCacheDir().getAbsolutePath()+"/"+appName);//查看本地是否存在版本更新文件
			// Clears any previous copy so that a stale package is not offered; a failed delete is
			// ignored.
			if (file.exists()) file.delete();
		} catch (Exception e) {

		}

		// An empty URL only shows a toast; no dialog opens and no callback is invoked.
		if(url.equals(""))
			Toast.makeText(activity, "下载地址不可用", Toast.LENGTH_SHORT).show();

		else {
			updateDialog(activity, url,notifiName, notifiIconId, forcedUpdate,dialogMessage,installationCallBack);
		}
	}
}
