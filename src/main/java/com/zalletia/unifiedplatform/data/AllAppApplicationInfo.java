/*
 * Reply holding the inherited status strings and a list of ApplicationInfo entries under the key
 * RESLUT.
 */
package com.zalletia.unifiedplatform.data;

import java.util.List;

public class AllAppApplicationInfo extends ResultMsg {

	private static final long serialVersionUID = 1L;
	public List<ApplicationInfo> RESLUT;
}
