/*
 * Base for every server reply: INFO and ERROR strings, empty by default, which each reply type
 * inherits beside its own RESLUT field.
 */
package com.zalletia.unifiedplatform.data;

import java.io.Serializable;

public class ResultMsg implements Serializable {

	private static final long serialVersionUID = 1968809143666777751L;
	public String INFO = "";
	public String ERROR = "";
}
