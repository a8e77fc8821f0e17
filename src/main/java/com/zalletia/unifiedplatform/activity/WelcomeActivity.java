/*
 * Splash screen that gates entry to MainActivity on network state and a version check. Each
 * onResume checks connectivity: with no network it shows a settings dialog whose OK exits the app;
 * otherwise an AsyncTask fetches the server version. Every path that continues posts MSGWHAT to
 * handle, which opens MainActivity and finishes this screen. Because the check runs in onResume,
 * coming back from network settings runs it again.
 */
package com.zalletia.unifiedplatform.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalletia.unifiedplatform.BaseApplication;
import com.zalletia.unifiedplatform.R;
import com.zalletia.unifiedplatform.appupdate.AppDownUtils;
import com.zalletia.unifiedplatform.data.EticketApplicationInfo;
import com.zalletia.unifiedplatform.net.JsonHelper;
import com.zalletia.unifiedplatform.utils.AlertDialogUtils;
import com.zalletia.unifiedplatform.utils.CommonUtils;
import com.zalletia.unifiedplatform.utils.NetworkDetectorUtils;
import com.zalletia.unifiedplatform.utils.ProgressDialogUtils;

/***
 * @note 欢迎页面，设置网络，检查更新，等 
 */

public class WelcomeActivity extends Activity {
	
	private Activity activity;//当前Activity
	/**
	 * A delay of 0 ms, so the switch message runs on the next pass of the main looper.
	 */
	private final int TIME = 0 * 1000;//延时时间

	private final int MSGWHAT = 0X100;//跳转页面消息
	private Handler handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only MSGWHAT is consumed; any other message returns false and is passed on.
			if(msg.what == MSGWHAT){
				startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				return true;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		activity = this;
		BaseApplication.addActivity(activity);//将当前的Activity加入到管理中，方便退出程序的时候，将所有的Activity都退出，安全退出程序
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the network check repeats after the user
		// returns from settings.
		checkNetWork();//检测网络
	}

	private void checkNetWork() {
		boolean isWork = NetworkDetectorUtils.checkNetWork(activity);
		if(isWork){
			checkVersionTask();//检查版本
		}else{
			setNetDialog("当前网络不可用,请先设置网络!", false);//设置网络
		}
	}
	
	//弹出网络设置
	private void setNetDialog(String msg, boolean isShowExitBtn) {
		AlertDialogUtils.setAlertDialog(activity, msg, isShowExitBtn, new AlertDialogUtils.DialogOkBtnCallBack() {
			@Override
			public void callBack() {
				// The OK button closes all registered activities.
				BaseApplication.exit();//退出程序
			}
		});
	}

	//检查更新
	private void checkVersionTask(){
		AsyncTask<Void, Void, EticketApplicationInfo> checkVersionTask = new AsyncTask<Void, Void, EticketApplicationInfo>() {
			
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "检查新版本...");
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected EticketApplicationInfo doInBackground(Void... params) {
				EticketApplicationInfo info = null;
				try {
					info = JsonHelper.instance().checkVersion();
				} catch (Exception e) {}
				return info;
			}
			
			@Override
			protected void onPostExecute(EticketApplicationInfo result) {
				super.onPostExecute(result);
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A failed or unreadable version check still moves on to the home screen.
				if(result == null || result.INFO == null || !JsonHelper.SUCCESS_CODE.equals(result.INFO)){
					handle.sendEmptyMessageDelayed(MSGWHAT, TIME);
					return;
				}
				String version = CommonUtils.getVersion(activity);
				// Any difference from the installed version string, older or newer, offers the
				// update.
				if(!version.equals(result.RESLUT.APP_VERSION)){
					AppDownUtils.updateAppVersion(activity, result.RESLUT.APP_DOWNLOAD_URL, getString(R.string.app_name), R.drawable.app_logo,result.RESLUT.APP_NEED_FLAG + "","有新版本发布，是否下载安装?", new AppDownUtils.InstallationCallBack() {
						@Override
						public void installation() {
							// Starting installation exits the app; choosing download or cancel
							// goes on to the home screen.
							BaseApplication.exit();//退出程序
						}
						@Override
						public void downloadUpdate() {
							handle.sendEmptyMessageDelayed(MSGWHAT, TIME);//跳转首页
						}
						@Override
						public void cancel() {
							handle.sendEmptyMessageDelayed(MSGWHAT, TIME);//跳转首页
						}
					});
				}else{
					handle.sendEmptyMessageDelayed(MSGWHAT, TIME);
				}
			}
		};
		checkVersionTask.execute();
	}
}
