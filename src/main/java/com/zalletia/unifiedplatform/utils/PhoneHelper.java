/*
 * Wraps the system TelephonyManager to read the SIM serial number, the device ID and the
 * subscriber ID. The single instance is built from the Context of the first call, and later
 * Contexts are ignored. getSubscriberId maps known IMSI prefixes to four-digit codes and returns
 * any other value unchanged.
 */
package com.zalletia.unifiedplatform.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 
 * @ClassName: PhoneHelper 
 * @Description: 手机信息获取
 *
 */
public class PhoneHelper {
	
	private TelephonyManager telManager;
	
	private static PhoneHelper instance;
	
	private PhoneHelper(Context context){
		telManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static PhoneHelper instance(Context context){
		if(instance==null){
			// Only the Context passed on the first call is used to obtain the TelephonyManager.
			instance = new PhoneHelper(context);
		}
		return instance;
	}
	
	/**
	 * 
	 * @Title: getICCID 
	 * @Description: 获取ICCID
	 * @return
	 */
	public String getICCID(){
		// These TelephonyManager calls require the READ_PHONE_STATE permission and can return
		// null.
		return telManager.getSimSerialNumber();
	}
	
	/**
	 * 
	 * @Title: getIMEI 
	 * @Description: 获取IMEI
	 * @return
	 */
	public String getIMEI(){
		return telManager.getDeviceId();
	}
	
	/**
	 * 
	 * @Title: getSubscriberId 
	 * @Description: 根据IMSI前缀返回运营商代码，无法识别时返回原IMSI
	 * @return
	 */
	public String getSubscriberId() {
		String subscriberId = telManager.getSubscriberId();
		// Both a missing IMSI and an empty one map to "0000", the same code as the first prefix
		// group.
		if (subscriberId == null || subscriberId.equals("")) {
			subscriberId = "0000";
		} else {
			// For example, "46001..." becomes "0001" and "46003..." becomes "0002", while an IMSI
			// with any other prefix is returned as it is.
			if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
				subscriberId = "0000";
			} else if (subscriberId.startsWith("46001")) {
				subscriberId = "0001";
			} else if (subscriberId.startsWith("46003")) {
				subscriberId = "0002";
			}
		}
		return subscriberId;
	}
	
}
