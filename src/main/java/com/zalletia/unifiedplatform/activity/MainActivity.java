/*
 * Shows the home screen: a list of apps fetched from the server, a rotating ad banner, a
 * city-picker popup and a version label. onCreate wires the views, then starts two AsyncTasks
 * whose onPostExecute fills the shared appList (through the adapter) and, through loadAd, builds
 * the banner. The banner keeps its position in currentPage and adSize, and imageViewList holds the
 * indicator dots. Swipes from the GestureDetector and ticks from a background thread, delivered
 * through mHandler, both move it with showNextView or showPreviousView. Tapping an app either
 * launches it or offers a download; tapping the banner opens the current ad's link.
 */
package com.zalletia.unifiedplatform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalletia.unifiedplatform.BaseApplication;
import com.zalletia.unifiedplatform.R;
import com.zalletia.unifiedplatform.adapter.AppInfoItemAdapter;
import com.zalletia.unifiedplatform.appupdate.AppDownUtils;
import com.zalletia.unifiedplatform.appupdate.DownLoadNotifiTool;
import com.zalletia.unifiedplatform.customView.CircleProgressBar;
import com.zalletia.unifiedplatform.data.Ad;
import com.zalletia.unifiedplatform.data.AdInfo;
import com.zalletia.unifiedplatform.data.AllAppApplicationInfo;
import com.zalletia.unifiedplatform.data.ApplicationInfo;
import com.zalletia.unifiedplatform.net.JsonHelper;
import com.zalletia.unifiedplatform.utils.CommonUtils;
import com.zalletia.unifiedplatform.utils.FileUtils;
import com.zalletia.unifiedplatform.utils.ProgressDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Time of the last back press that showed the exit toast, compared against a 2000 ms window in
	 * dispatchKeyEvent.
	 */
	private long exitTime = 0;
	private Activity activity;
	private TextView versionTv, topLeftTv;
	private LayoutInflater inflater = null;
	private ViewFlipper mViewFliper;
	private GestureDetector gestureDetector;
	/**
	 * Direction of automatic rotation; each fling sets it, so the timer keeps moving the way the
	 * user last swiped.
	 */
	private boolean showNext = true;
	/**
	 * Loop flag for the rotation thread; cleared on back and in onDestroy so run() leaves its
	 * while loop.
	 */
	private boolean isRun = true;
	/**
	 * Index of the shown ad, kept in 0..adSize-1 by the wrap-around in showNextView and
	 * showPreviousView.
	 */
	private int currentPage = 0;
	private final int SHOW_NEXT = 9;
	private LinearLayout adRatioLy;// 指示器
	/**
	 * Indicator dot ImageViews in ad order, read by displayRatioSelect to highlight one of them.
	 */
	private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	private FinalBitmap finalBitmap;// 图片
	/**
	 * Number of loaded ads; zero until loadAd succeeds.
	 */
	private int adSize = 0;
	private Bitmap loadFailBitmap;// 默认图
	/**
	 * Minimum horizontal travel in pixels for a fling to count; with a velocity floor of 0, any
	 * nonzero horizontal speed passes.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	/**
	 * Rotation interval in milliseconds, which is 5 seconds.
	 */
	private static final int TIME = 5 * 1000;

	private ListView appListView;
	private AppInfoItemAdapter appInfoItemAdapter;

	private List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		BaseApplication.addActivity(activity);
		// initView must run first because initListView uses appListView, which it looks up; the
		// fetch tasks come last so their results land in an adapter that is already attached.
		initView();
		getVersion();
		initListView();
		getAppListTask();
		getAdListTask();
	}

	private void initView() {
		TextView topTitleTv = (TextView) findViewById(R.id.topTitleTv);
		topTitleTv.setText(getString(R.string.home));
		topLeftTv = (TextView) findViewById(R.id.topLeftTv);
		topLeftTv.setText("成都");
		versionTv = (TextView) findViewById(R.id.versionTv);
		findViewById(R.id.chooseCityLayout).setOnClickListener(this);
		appListView = (ListView) findViewById(R.id.appListView);
		mViewFliper = (ViewFlipper) findViewById(R.id.mViewFliper);
		adRatioLy = (LinearLayout) findViewById(R.id.adRatioLy);

		// The activity itself serves as the gesture listener, so onFling below receives swipes on
		// the flipper.
		gestureDetector = new GestureDetector(activity, this);
		mViewFliper.setOnTouchListener(this);
		// With the flipper long-clickable, its own touch handling claims the down event when
		// onTouch returns false, so the later move and up events still reach the gesture detector.
		mViewFliper.setLongClickable(true);
		mViewFliper.setOnClickListener(clickListener);
	}

	private void initListView() {
		// The adapter shares the appList instance, so getAppListTask refills this same list and
		// then calls notifyDataSetChanged.
		appInfoItemAdapter = new AppInfoItemAdapter(activity, appList);
		appListView.setAdapter(appInfoItemAdapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes appList directly because the adapter is backed by that list.
				startApp(appList.get(position));
			}
		});
	}

	private void getVersion() {
		String version = CommonUtils.getVersion(activity);
		if (BaseApplication.isRelease) {
			versionTv.setText("Ver: Portal-release-" + version);
		} else {
			versionTv.setText("Ver: Portal-test-" + version);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseCityLayout:// 选择城市
			chooseCityPopup();
			break;
		default:
			break;
		}
	}

	// 再按一次返回键退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Back is consumed here on key down. A first press shows a toast and stamps exitTime. A
		// second press within 2000 ms exits every registered activity: a press at t=1000 followed
		// by one at t=2500 exits, while a press at t=3500 shows the toast again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				try {
					BaseApplication.exit();
				} catch (Exception e) {
				}
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void loadAd(List<Ad> adList) {
		if (adList == null || adList.size() == 0) {
			return;
		}
		loadFailBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ad1);
		finalBitmap = FinalBitmap.create(activity);

		inflater = LayoutInflater.from(activity);
		int size = adList.size();
		// Both containers are cleared before they are filled, so indicator i lines up with flipper
		// child i.
		mViewFliper.removeAllViews();
		adRatioLy.removeAllViews();
		for (int i = 0; i < size; i++) {
			// The first loop builds one indicator dot per ad, with dot 0 highlighted to match the
			// first flipper child.
			View view = inflater.inflate(R.layout.home_ad_ratio_img, mViewFliper, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.home_ratio_img_01);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.home_img_ratio_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.home_img_ratio);
			}
			adRatioLy.addView(view);
			imageViewList.add(imageView);
		}
		for (int i = 0; i < size; i++) {
			ImageView imageView = (ImageView) inflater.inflate(R.layout.ad_item_layout, mViewFliper, false);
			// The tag carries the ad's jump URL, which clickListener reads from the currently
			// shown view.
			imageView.setTag(adList.get(i).PIC_JUMP_URL);
			// The default bitmap serves both while loading and on failure.
			finalBitmap.display(imageView, adList.get(i).PIC_URL + "", loadFailBitmap, loadFailBitmap);
			mViewFliper.addView(imageView);
		}
		adSize = size;
		// A single ad is never rotated, so the thread starts only with two or more.
		if (size > 1) {
			thread.start();
		}
	}

	private void chooseCityPopup() {
		View view = LayoutInflater.from(activity).inflate(R.layout.choose_city_popup, null);
		// Tapping anywhere in the popup's content closes it and opens the city chooser with a
		// slide animation.
		final PopupWindow pop = CommonUtils.popupWindow(activity, view, R.drawable.popup_center_bg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				startActivity(new Intent(activity, ChooseCityActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		pop.showAsDropDown(findViewById(R.id.chooseCityLayout));
	}

	private void startApp(ApplicationInfo app) {
		// isDownOver of 0 marks a download in progress, as the toast below says, so cached APKs
		// are cleared only when no download is running.
		if (DownLoadNotifiTool.isDownOver != 0) {
			deleteAPPFile();// 删除缓存目录中的安装包文件，下载中的除外
		}
		// An installed app is launched by its package and class names. Otherwise the user is asked
		// to download it, unless a download is already running.
		boolean flag = CommonUtils.appInstallation(activity, app.APP_PACKAGE_NAME);
		if (flag) {
			try {
				CommonUtils.startNewApk(activity, app.APP_PACKAGE_NAME, app.APP_CLASS_NAME);
			} catch (Exception e) {
				BaseApplication.showToast(activity, "启动应用失败，请重新安装应用");
			}
		} else {
			if (DownLoadNotifiTool.isDownOver == 0) {
				BaseApplication.showToast(activity, "下载中,请等待下载完成");
			} else {
				AppDownUtils.updateAppVersion(activity, app.APP_DOWNLOAD_URL, getString(R.string.app_name), R.drawable.app_logo, app.APP_NEED_FLAG + "", "是否下载安装“" + app.APP_NAME + "”应用?", new AppDownUtils.InstallationCallBack() {
					@Override
					public void installation() {
						// After installation is started, all activities are closed.
						BaseApplication.exit();
					}

					@Override
					public void downloadUpdate() {
					}

					@Override
					public void cancel() {
					}
				});
			}
		}
	}

	private void deleteAPPFile() {
		try {
			// Every file in the cache directory whose name ends in .apk is deleted; any exception
			// is swallowed.
			File file = new File(activity.getCacheDir().getAbsolutePath() + "/");
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].endsWith(".apk")) {
					File delfile = new File(activity.getCacheDir().getAbsolutePath() + "/" + filelist[i]);
					delfile.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	private void getAppListTask() {
		AsyncTask<Void, Void, AllAppApplicationInfo> task = new AsyncTask<Void, Void, AllAppApplicationInfo>() {

			// The dialog is created when the task is constructed on the UI thread, shown in
			// onPreExecute and dismissed in onPostExecute.
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "获取列表中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected AllAppApplicationInfo doInBackground(Void... params) {
				AllAppApplicationInfo info = null;
				try {
					// Network or parse errors become a null result, which onPostExecute reports as
					// failure.
					info = JsonHelper.instance().getAllApps();
				} catch (Exception e) {
				}
				return info;
			}

			@Override
			protected void onPostExecute(AllAppApplicationInfo result) {
				super.onPostExecute(result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A missing response or a non-success INFO shows a failure toast. An empty
				// successful list leaves the current list as it is.
				if (result == null || result.INFO == null || !JsonHelper.SUCCESS_CODE.equals(result.INFO)) {
					BaseApplication.showToast(activity, "获取应用列表失败");
					return;
				}
				if (result.RESLUT == null || result.RESLUT.size() <= 0) {
					return;
				}
				appList.clear();
				appList.addAll(result.RESLUT);
				appInfoItemAdapter.notifyDataSetChanged();
			}
		};
		task.execute();
	}

	private void getAdListTask() {
		AsyncTask<Void, Void, AdInfo> task = new AsyncTask<Void, Void, AdInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected AdInfo doInBackground(Void... params) {
				AdInfo info = null;
				try {
					info = JsonHelper.instance().getAds();
				} catch (Exception e) {
				}
				return info;
			}

			@Override
			protected void onPostExecute(AdInfo result) {
				super.onPostExecute(result);
				// Ad failures are silent; the banner simply stays empty.
				if (result == null || result.INFO == null || !JsonHelper.SUCCESS_CODE.equals(result.INFO)) {
					return;
				}
				if (result.RESLUT == null || result.RESLUT.size() <= 0) {
					return;
				}
				loadAd(result.RESLUT);
			}
		};
		task.execute();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		Log.e("view", "onFling");
		// A finger moving right to left by more than 50 px shows the next ad, and left to right
		// shows the previous one; the timer then keeps that direction.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "left");
			showNextView();
			showNext = true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "right");
			showPreviousView();
			showNext = false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	// 按下不松手
	@Override
	public void onShowPress(MotionEvent e) {

	}

	// onDown,OnUp
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the flipper go only to the gesture detector; taps reach clickListener through
		// the view's normal click handling.
		return gestureDetector.onTouchEvent(event);

	}

	/**
	 * 顯示下一頁
	 */
	private void showNextView() {
		mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		mViewFliper.showNext();
		// Wraps past the last ad: with 3 ads, page 2 becomes 3, which resets to 0.
		currentPage++;
		if (currentPage == adSize) {
			currentPage = 0;
			displayRatioSelect(currentPage);
		} else {
			displayRatioSelect(currentPage);
		}
		Log.e("currentPage", currentPage + "");
	}

	/**
	 * 顯示上一頁
	 */
	private void showPreviousView() {
		// The indicator is set before the move and again after it; only the second call holds once
		// the method returns.
		displayRatioSelect(currentPage);
		mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		mViewFliper.showPrevious();
		currentPage--;
		if (currentPage == -1) {
			// Wraps before the first ad to the last child: with 3 ads, page 0 becomes -1 and then
			// 2.
			currentPage = mViewFliper.getChildCount() - 1;
			displayRatioSelect(currentPage);
		} else {
			displayRatioSelect(currentPage);
		}
		Log.e("currentPage", currentPage + "");
	}

	/**
	 * Created on the UI thread, so view changes asked for by the rotation thread run on the UI
	 * thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NEXT:
				if (showNext) {
					showNextView();
				} else {
					showPreviousView();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置指示器
	 * 
	 * @param id
	 *            当前指示器参数
	 */
	private void displayRatioSelect(int id) {
		// Highlights only the dot whose index equals id and resets all the others.
		int size = imageViewList.size();
		for (int i = 0; i < size; i++) {
			if (id == i) {
				imageViewList.get(i).findViewById(R.id.home_ratio_img_01).setBackgroundResource(R.drawable.home_img_ratio_selected);
			} else {
				imageViewList.get(i).findViewById(R.id.home_ratio_img_01).setBackgroundResource(R.drawable.home_img_ratio);
			}
		}
	}

	// 定时轮播广告
	Thread thread = new Thread() {
		@Override
		public void run() {
			while (isRun) {
				try {
					// Sleeps one interval, then asks mHandler to advance the banner. An interrupt
					// during the sleep is logged, and the loop then checks isRun again.
					Thread.sleep(TIME);
					Message msg = new Message();
					msg.what = SHOW_NEXT;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View shown = mViewFliper.getCurrentView();
			// Opens the shown ad's tag as a URI with ACTION_VIEW; an empty-string tag is skipped.
			if (shown != null && !"".equals(shown.getTag())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shown.getTag() + "")));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the rotation loop before finishing the activity.
			isRun = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 页面销毁时停止轮播线程
	@Override
	protected void onDestroy() {
		isRun = false;
		// The interrupt wakes the thread from its sleep so it can see isRun is false and end.
		thread.interrupt();
		super.onDestroy();
	}

	private void downAppPlug(String downUrl) {
		String saveName = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());// 截取url 参数如 ：xxx.apk
		String savePath = activity.getCacheDir().getAbsolutePath() + "/";// 拼接存储路径
		FileUtils.delByPath(savePath, saveName);// 如果已经存在就删除
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download(downUrl, savePath + saveName, true, new AjaxCallBack<File>() {

			@Override
			public void onSuccess(File file) {
				CommonUtils.chmod("", savePath + saveName);
				CommonUtils.openApk(activity, saveName);
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				BaseApplication.showToast(activity, "下载失败");
			}
		});
	}

	@SuppressWarnings("unused")
	private void showDownInstalledDialog() {
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		dialog.setContentView(R.layout.down_app_layout);
		CircleProgressBar mBar = (CircleProgressBar) dialog.findViewById(R.id.myProgress);
		mBar.setProgress(0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
