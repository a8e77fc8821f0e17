package com.zalletia.unifiedplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceManager {
	
	private SharePreferenceManager(){
		
	}
	
	private static SharePreferenceManager preManager;
	
	public synchronized static SharePreferenceManager instance(){
		if(preManager==null){
			preManager = new SharePreferenceManager();
		}
		return preManager;
	}

	public void saveAccount(Context context, String account){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("account_pre_key", account).commit();
	}
	
	public String getAccount(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		String rs = csutomShare.getString("account_pre_key", "");
		return rs;
	}
	
	
	public void savePassword(Context context,String password){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("password_pre_key", password).commit();
	}
	
	public String getPassword(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		String rs = csutomShare.getString("password_pre_key", "");
		return rs;
	}
	
	public void savePaymentBank(Context context,String bank){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("payment_bank", bank).commit();
	}
	
	public String getPaymentBank(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		String rs = csutomShare.getString("payment_bank", "");
		return rs;
	}
	
	public void saveUserReviews(Context context,String concent){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("user_reviews", concent).commit();
	}
	
	public String getUserReviews(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		String rs = csutomShare.getString("user_reviews", "");
		return rs;
	}
	
	public void saveSelfGrowth(Context context,int amount){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putInt("selfgrowth", amount).commit();
	}
	
	public int getSelfGrowth(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		int rs = csutomShare.getInt("selfgrowth", 10);
		return rs;
	}
	//保存写卡失败的日志
	public void saveWriteCardFailInfo(Context context,String info){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("writeCardFailInfo", info).commit();
	}
	
	public String getWriteCardFailInfo (Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		return csutomShare.getString("writeCardFailInfo", "");
	}
	
	//将记录否上传修改为功标致
	public void saveUploadPreOk(Context context,boolean isScc){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putBoolean("is_upload_scc", isScc).commit();
	}
	
	public boolean getUploadPreOk(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		return csutomShare.getBoolean("is_upload_scc", true);
	}
	//保存seid
	public void saveSeId(Context context,String seid){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		csutomShare.edit().putString("seid_pre_key", seid).commit();
	}
	
	public String getSeId(Context context){
		SharedPreferences csutomShare = PreferenceManager.getDefaultSharedPreferences(context);
		String rs = csutomShare.getString("seid_pre_key", "");
		return rs;
	}

}
