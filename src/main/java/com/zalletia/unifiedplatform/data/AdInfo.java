/*
 * Advertisement reply: the inherited INFO and ERROR strings plus a list of Ad entries, which Gson
 * fills from the JSON key spelled RESLUT.
 */
package com.zalletia.unifiedplatform.data;

import java.util.List;

/**
 * 广告对象
 */
public class AdInfo extends ResultMsg {

	private static final long serialVersionUID = -5624511078785731326L;

	public List<Ad> RESLUT;
}
