/*
 * Holds one advertisement entry: an image URL and a jump URL, both empty by default.
 */
package com.zalletia.unifiedplatform.data;

import java.io.Serializable;

/*
 * 广告对象
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;
	//图片路径
	public String PIC_URL = "";
	//跳转路径
	public String PIC_JUMP_URL = "";
}
