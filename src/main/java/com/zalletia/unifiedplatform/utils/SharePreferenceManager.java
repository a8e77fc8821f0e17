/*
 * Stores settings in the app's default SharedPreferences under fixed keys. Each save method writes
 * with commit(), and each get method returns a default when the key is absent. The singleton holds
 * no state of its own; the Context passed on each call selects the preference file. A save and its
 * get must use the same key string.
 */
package com.zalletia.unifiedplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceManager {
	
	private SharePreferenceManager(){
		
	}
	
	private static SharePreferenceManager preManager;
	
	/**
	 * Synchronized so that the first concurrent calls create only one instance.
	 */
	public synchronized static SharePreferenceManager instance(){
		if(preManager==null){
			preManager = new SharePreferenceManager();
		}
		return preManager;
	}

	public void saveAccount(Context context, String account){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes to disk synchronously and blocks the calling thread; passing null as the
		// value removes the key.
		sharedPreferences.edit().putString("account_pre_key", account).commit();
	}
	
	public String getAccount(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no account has been saved.
		return sharedPreferences.getString("account_pre_key", "");
	}
	
	
	public void savePassword(Context context,String password){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The password is stored as given, under its own key.
		sharedPreferences.edit().putString("password_pre_key", password).commit();
	}
	
	public String getPassword(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("password_pre_key", "");
	}
	
	public void savePaymentBank(Context context,String bank){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored under "payment_bank"; getPaymentBank reads the same key.
		sharedPreferences.edit().putString("payment_bank", bank).commit();
	}
	
	public String getPaymentBank(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("payment_bank", "");
	}
	
	public void saveUserReviews(Context context,String content){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Replaces any earlier content under "user_reviews".
		sharedPreferences.edit().putString("user_reviews", content).commit();
	}
	
	public String getUserReviews(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("user_reviews", "");
	}
	
	public void saveSelfGrowth(Context context,int amount){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as an int; reading it with getString would fail with a ClassCastException.
		sharedPreferences.edit().putInt("selfgrowth", amount).commit();
	}
	
	public int getSelfGrowth(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 10 when no value has been saved.
		return sharedPreferences.getInt("selfgrowth", 10);
	}
	//保存写卡失败的日志
	public void saveWriteCardFailInfo(Context context,String info){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the latest info is kept, because each save overwrites the value before it.
		sharedPreferences.edit().putString("writeCardFailInfo", info).commit();
	}
	
	public String getWriteCardFailInfo (Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("writeCardFailInfo", "");
	}
	
	//将记录否上传修改为功标致
	public void saveUploadPreOk(Context context,boolean isScc){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored under "is_upload_scc", the key that getUploadPreOk reads.
		sharedPreferences.edit().putBoolean("is_upload_scc", isScc).commit();
	}
	
	public boolean getUploadPreOk(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the flag reads as uploaded until false is explicitly saved.
		return sharedPreferences.getBoolean("is_upload_scc", true);
	}
	//保存seid
	public void saveSeId(Context context,String seid){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty seid is stored as "", which matches what getSeId returns when nothing is saved.
		sharedPreferences.edit().putString("seid_pre_key", seid).commit();
	}
	
	public String getSeId(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("seid_pre_key", "");
	}

}
