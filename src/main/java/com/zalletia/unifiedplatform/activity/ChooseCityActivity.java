/*
 * Shows the city screen with its title set and a visible back button that closes it with a
 * slide-right animation. It registers itself in the shared activity list when created and removes
 * itself when destroyed, so the app-wide exit can finish it.
 */
package com.zalletia.unifiedplatform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalletia.unifiedplatform.BaseApplication;
import com.zalletia.unifiedplatform.R;
import com.zalletia.unifiedplatform.utils.AlertDialogUtils;

public class ChooseCityActivity extends Activity{

	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		activity=this;
		BaseApplication.addActivity(activity);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing itself keeps the shared list from holding a destroyed screen that exit would
		// then finish again.
		BaseApplication.activityList.remove(activity);
	}
	private void initView(){
		TextView topTitleTv = (TextView) findViewById(R.id.topTitleTv);
		topTitleTv.setText(getString(R.string.city));
		Button back=(Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				// Called right after finish, so the close uses the slide-right animations rather
				// than the default transition.
				overridePendingTransition(R.anim.slide_right_out,R.anim.slide_right_in);
			}
		});
	}
	
	private void setNetDialog(String msg, boolean isShowExitBtn) {
		AlertDialogUtils.setAlertDialog(activity, msg, isShowExitBtn,
				new AlertDialogUtils.DialogOkBtnCallBack() {
					@Override
					public void callBack() {
						BaseApplication.exit();
					}
				});
	}

}
