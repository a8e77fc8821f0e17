/*
 * Factory for spinner progress dialogs that cannot be closed with the back key or by a touch
 * outside. The variants that set a message, or a message and a title, build on creat, so every
 * dialog shares the same settings. The caller must show and dismiss each dialog.
 */
package com.zalletia.unifiedplatform.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 
 * @ClassName: ProgressDialogUtils 
 * @Description: 创建不可取消的progressdialog
 *
 */
public class ProgressDialogUtils {

	public static ProgressDialog creat(Context context){
		ProgressDialog pd=new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The cancel listener does nothing, and cancelling is switched off below anyway.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		// Since neither the back key nor an outside touch closes the dialog, only a dismiss() call
		// in code removes it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}
	/**
	 * 
	 * @Title: creatWithMsg 
	 * @Description: 创建带有提示内容的progressdialog
	 * @param context
	 * @param msg
	 * @return
	 */
	public static ProgressDialog creatWithMsg(Context context,String msg){
		ProgressDialog pd=creat(context);
		pd.setMessage(msg);
		return pd;
	}
	
	/**
	 * 
	 * @Title: creatWithMsgAndTitle 
	 * @Description: 创建带有标题和提示内容的progressdialog
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 */
	public static ProgressDialog creatWithMsgAndTitle(Context context,String title,String msg){
		ProgressDialog pd=creat(context);
		pd.setMessage(msg);
		pd.setTitle(title);
		return pd;
	}
}
