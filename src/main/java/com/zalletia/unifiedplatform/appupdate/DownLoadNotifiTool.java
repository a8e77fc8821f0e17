/*
 * Downloads an update package with FinalHttp, mirrors its progress in a status-bar notification,
 * and starts the package installer when the file is complete. One instance is kept, bound to the
 * application context, while the notification manager, notification, remote views and intent live
 * in static fields shared by every download, all under notification id 0. downLoadThing removes
 * any existing target, each onLoading callback rebuilds the notification with the new percentage,
 * onSuccess turns it into a dismissible entry that opens the installer, then sets file permissions
 * and opens the installer directly, and onFailure removes the entry. isDownOver exposes the state
 * publicly: -1 idle or failed, 0 downloading, 1 done.
 */
package com.zalletia.unifiedplatform.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalletia.unifiedplatform.R;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownLoadNotifiTool {
    private Context context;

    public DownLoadNotifiTool(Context c) {
        context = c;
    }
    private static DownLoadNotifiTool instance = null;

    /**
     * The first caller's context is kept; later arguments are ignored once the instance exists.
     */
    public static synchronized DownLoadNotifiTool instance(Context context) {
        if (instance == null)
            instance = new DownLoadNotifiTool(context.getApplicationContext());
        return instance;
    }

    private static NotificationManager notificationMrg = null;
    private static Notification notification;
    //定义一个内容slot
    private static RemoteViews contentView;
    //上传的对话框标签名字
    private static final String NOTIFICATIONMSG = "DnwoLoadManager";
    //判断是否下载完成标志
    public static int isDownOver = -1;
    //如果文件存在是否强制覆盖原文件
    private static boolean flag = false;
    //下载完成点击状态栏触发的intent安装
    private static Intent notificationIntent = null;

    private void setNotification(NotificationManager notificationMrg,
                                 int barsize,String notifiName,int notifiIconId) {
        // A fresh empty intent on every progress update; the install intent is only attached in
        // onSuccess.
        notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        // 开始下载提示
        notification = new Notification(notifiIconId,
                NOTIFICATIONMSG, System.currentTimeMillis());
        // The ongoing flag keeps the user from swiping the entry away while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;// 下载过程中常驻状态栏
        //通知栏中的Notification的显示布局
        contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_layout);

        //显示标题和百分比
        contentView.setTextViewText(R.id.n_title, notifiName+"下载提示");
        // A barsize of 42 shows 42%, and exactly 100 shows the completed text instead.
        contentView.setTextViewText(R.id.n_text,
                barsize == 100  ? "当前进度：已完成" : "当前进度：" + barsize
                        + "% ");
        //设置进度条
        contentView.setProgressBar(R.id.n_progress, 100, barsize, false);

        //notification的图标
        contentView.setImageViewResource(R.id.notifiIcon,
                notifiIconId);
        notification.contentView = contentView;

        // 执行进度条
        notification.contentIntent = contentIntent;
        // Always id 0, so each progress update replaces the same entry instead of stacking new
        // ones.
        notificationMrg.notify(0, notification);

    }

    public void updateAppVersion(String url, String apkName,String path,
                                 String notifiName,int notifiIconId,String forcedUpdate) {
        // Reorders the arguments into downLoadThing's order of URL, directory, then file name.
        downLoadThing(url, path, apkName, notifiName, notifiIconId);
    }
    /**
     * 获得文件名
     */
    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public void downLoadThing(String downLoadPath,final String savePath,final String saveName
            ,final String notifiName
            ,final int notifiIconId) {
        // Path and name are concatenated directly, so savePath must end with a slash.
        delFileIfExists(savePath + saveName);
        notificationMrg = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        FinalHttp fh = new FinalHttp();
        fh.download(downLoadPath, savePath + saveName, flag,
                new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        // Multiplying before dividing keeps precision: 3,000 of 12,000 bytes gives
                        // 300000 / 12000 = 25.
                        int barsize = (int) ((current * 100) / count);
                        setNotification(notificationMrg, barsize, notifiName, notifiIconId);
                        isDownOver = 0;
                    }
                    @Override
                    public void onSuccess(File file) {
                        isDownOver = 1;
                        notificationIntent = installApkIntent(saveName);
                        if (notification != null) {
                            // Assigning rather than OR-ing drops the ongoing flag, so tapping now
                            // dismisses the entry.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notification.contentIntent = PendingIntent.getActivity(context, 0,
                                    notificationIntent, 0);
                            notificationMrg.notify(0, notification);
                        }
                        // Makes the file readable with mode 644 before the installer is asked to
                        // open it.
                        chmod("", savePath + saveName);
                        // Starts the installer right away, in addition to offering it from the
                        // notification.
                        openApk(savePath+saveName);
                    }
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        isDownOver = -1;
                        // Removes the progress entry that onLoading posted under id 0.
                        notificationMrg.cancel(0);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 如果文件存在则进行删除
     * @param savePath 要删除的文件全地址
     */
    private static void delFileIfExists(String savePath) {
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }

    // 生成安装缓存目录中安装包的intent
    private Intent installApkIntent(String apkName) {
        // Resolves apkName against the cache directory, which matches the saved file only when
        // savePath is that directory, as AppDownUtils.updateDialog passes.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(context.getCacheDir().getAbsoluteFile()+"/"+apkName);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        return intent;
    }

    // 修改文件权限为644
    public static void chmod(String permission, String path) {
        try {
            // The mode is fixed at 644 in the command string; the permission argument does not
            // enter it.
            String command = "chmod 644 " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            System.out.println("修改权限成功");
        } catch (IOException e) {
            System.out.println("修改权限失败");
            e.printStackTrace();
        }
    }
    private void openApk(String path){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果在Activity之外启动必须指定task
        intent.setAction(Intent.ACTION_VIEW);
        // Uses the full saved path, whereas installApkIntent rebuilds the path from the cache
        // directory.
        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file),  "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
