/*
 * Shows at most one non-cancelable confirmation dialog per Activity. The static builder and
 * Activity fields act as a marker that a dialog is showing: if the same Activity calls again while
 * its dialog is open, nothing happens. Pressing either button clears both fields so the next call
 * shows a new dialog. Only the OK button runs the caller's callback.
 */
package com.zalletia.unifiedplatform.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 
 * @ClassName: AlertDialogUtils
 * @Description: 自定义alertDialog
 * 
 */
public class AlertDialogUtils {

	/**
	 * Non-null from the moment a dialog is shown until one of its buttons is pressed.
	 */
	private static AlertDialog.Builder alertDialog;
	//弹出框所在的Activity，换了Activity（如旋转后重建）时重新弹出
	private static Activity dialogActivity;

	/**
	 * 
	 * @Title: setAlertDialog
	 * @Description: 自定义弹出框
	 * @param msg
	 */
	public static void setAlertDialog(Activity act, String msg,
			boolean isShowExitBtn,final DialogOkBtnCallBack dialogOkBtnCallBack) {
		// For example, two calls from Activity A show one dialog, while a call from Activity B
		// builds and shows a fresh dialog on B.
		if (alertDialog == null || dialogActivity != act) {
			dialogActivity = act;
			alertDialog = new AlertDialog.Builder(act);
			alertDialog.setTitle("温馨提示");// 设置标题
			// Appending "" turns a null msg into the text "null" instead of failing.
			alertDialog.setMessage(msg + "");// 设置内容
			// 确定按钮
			alertDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {						
							dialog.dismiss();
							// The state is cleared before the callback runs, so the callback can
							// open a new dialog at once.
							alertDialog = null;
							dialogActivity = null;
							// The callback must not be null, since it is invoked without a check.
							dialogOkBtnCallBack.callBack();
						}
					});

			if (isShowExitBtn) {
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alertDialog = null;
								dialogActivity = null;
							}
						});
			}
			// Because the back key cannot close the dialog, only the buttons reset the static
			// state.
			alertDialog.setCancelable(false);
			alertDialog.create();
			alertDialog.show();
		}
	}
	
	public interface DialogOkBtnCallBack{
		public void callBack();
	}
	
}
