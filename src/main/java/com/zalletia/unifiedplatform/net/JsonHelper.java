/*
 * Turns the server's JSON replies into reply objects. Each method fetches a string through
 * HttpNet, parses it into a JsonObject and binds that object to the matching class with Gson. One
 * lazily created instance holds a single Gson and keeps the most recently parsed object in obj,
 * which all three methods share.
 */
package com.zalletia.unifiedplatform.net;

import com.zalletia.unifiedplatform.data.AdInfo;
import com.zalletia.unifiedplatform.data.AllAppApplicationInfo;
import com.zalletia.unifiedplatform.data.EticketApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class JsonHelper {

	private static JsonHelper instance;
	
	private Gson gson;
	/**
	 * Every call overwrites this, so two calls running at the same time on different threads share
	 * it.
	 */
	private JsonObject obj;
	
	private JsonHelper(){
		gson = new Gson();

	}
	
	public synchronized static JsonHelper instance(){
		if(instance==null){
			instance = new JsonHelper();
		}
		return instance;
	}
	//返回码（成功）
	public static final String SUCCESS_CODE="0000";
	//返回码（失败）
	public static final String FAILED_CODE="0001";
	
	public EticketApplicationInfo checkVersion() throws ClientProtocolException, IOException {
		
		// The cast needs a JSON object at the top level; if the reply is an array or a primitive,
		// a ClassCastException is thrown.
		obj =(JsonObject) new JsonParser().parse(HttpNet.instance().checkVersion());
		return gson.fromJson(obj, EticketApplicationInfo.class);
	}
	
	public AllAppApplicationInfo getAllApps() throws ClientProtocolException, IOException {
		
		obj =(JsonObject) new JsonParser().parse(HttpNet.instance().getAllApps());
		return gson.fromJson(obj, AllAppApplicationInfo.class);
	}
	
	public AdInfo getAds() throws ClientProtocolException, IOException {
		
		obj =(JsonObject) new JsonParser().parse(HttpNet.instance().getAds());
		return gson.fromJson(obj, AdInfo.class);
	}
	
	
}
