/*
 * Describes one app as the server sends it: its name, version, remark, download and icon URLs,
 * package and class names, and an integer update flag. Every string defaults to empty and the flag
 * defaults to 0, so fields that are absent from the JSON keep these values rather than null.
 */
package com.zalletia.unifiedplatform.data;

import java.io.Serializable;

/**
 * 应用Bean
 */
public class ApplicationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	//应用名字
	public String APP_NAME = "";
	//是否是必须更新应用
	public int APP_NEED_FLAG = 0;
	//应用下载路径
	public String APP_DOWNLOAD_URL = "";
	//应用版本
	public String APP_VERSION = "";
	//应用备注
	public String APP_REMARK = "";
	//应用图标路径
	public String APP_ICON_URL = "";
	//应用包名
	public String APP_PACKAGE_NAME = "";
	// 应用对应的类名
	public  String APP_CLASS_NAME = ""; 
}
