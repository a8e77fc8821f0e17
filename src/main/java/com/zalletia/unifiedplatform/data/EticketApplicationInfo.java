/*
 * Version-check reply: the inherited status strings plus one ApplicationInfo under the key RESLUT.
 */
package com.zalletia.unifiedplatform.data;

public class EticketApplicationInfo extends ResultMsg {

	private static final long serialVersionUID = 1L;
	public ApplicationInfo RESLUT;
}
