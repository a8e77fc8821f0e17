/*
 * Sends HTTP requests through one shared commons-httpclient client and returns each response body
 * as a UTF-8 string, or null when the request fails. A single lazily created instance builds three
 * endpoint URLs from the server.url system property and gives each one a public method, and
 * JsonHelper parses the strings those methods return. Every request first sets 15-second connect
 * and read timeouts on the client's connection manager. Redirects are followed by hand for one hop
 * only: the Location header becomes a second GET.
 */
package com.zalletia.unifiedplatform.net;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Http网络
 */
public class HttpNet {

	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static HttpNet instance;

	/**
	 * Static, so every request shares this client; the constructor creates it and get() creates it
	 * again if it is null.
	 */
	private static HttpClient httpclient;
	// 连接管理对象
	private static HttpConnectionManagerParams connectionManagerParams;
	//服务器地址
	private String serverUrl=System.getProperty("server.url", "http://server.example:8082");
	
	//请求版本url
	private final String appVersion = serverUrl+"/ecloudy/app/appVersion";
	//获取全部apk 信息
	private final String eAppInfos = serverUrl+"/ecloudy/app/eAppInfos";
	//获取广告
	private final String ads = serverUrl+"/ecloudy/app/epics";
	

	private HttpNet() {
		httpclient = new HttpClient();
	}

	/**
	 * Synchronized so that two threads calling this for the first time still produce only one
	 * instance.
	 */
	public synchronized static HttpNet instance() {
		if (instance == null) {
			instance = new HttpNet();
		}
		return instance;
	}

	/**
	 * True for the redirect codes 301, 302, 303 and 307.
	 */
	private static boolean isRedirect(int returnCode) {
		return returnCode == HttpStatus.SC_MOVED_TEMPORARILY ||
		returnCode == HttpStatus.SC_MOVED_PERMANENTLY ||
		returnCode == HttpStatus.SC_SEE_OTHER ||
		returnCode == HttpStatus.SC_TEMPORARY_REDIRECT;
	}

	// 设置连接超时时间和读取超时时间
	private static void outTimeParm() {
		// Runs before every request and sets the same values each time: 15000 ms to connect and
		// 15000 ms to wait for data.
		if (httpclient != null) {
			connectionManagerParams = httpclient.getHttpConnectionManager().getParams();
			connectionManagerParams.setConnectionTimeout(15000);
			connectionManagerParams.setSoTimeout(15000); // 设置读取超时时间
		}
	}

	/**
	 * post方式请求服务器
	 * 
	 * @param url
	 *            请求地址
	 * @param data
	 *            请求参数
	 * @return
	 */
	public String post(String url, NameValuePair[] data) {
		outTimeParm();
		PostMethod post = null;
		GetMethod gm = null;
		String rtn = null;
		try {
			post = new PostMethod(url);
			Header header = new Header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			post.setRequestHeader(header);
			post.setRequestBody(data);
			int statusCode = httpclient.executeMethod(post);
			// On a redirect the POST body is not sent again; the Location target is fetched with a
			// plain GET.
			if (isRedirect(statusCode)) {
				Header locationHeader = post.getResponseHeader("location");
				// A missing Location header makes this throw; the catch below handles it, and the
				// method then returns null.
				String location = locationHeader.getValue();
				// An empty or null location falls back to "/".
				if (location == null || location.equals(""))
					location = "/";
				gm = new GetMethod(location);
				httpclient.executeMethod(gm);
				rtn = new String(gm.getResponseBody(), "UTF-8");
			} else {
				rtn = new String(post.getResponseBody(), "UTF-8");
			}
			
		} catch (Exception e) {
			// Any failure is printed and swallowed, so the caller gets null and never an
			// exception.
			e.printStackTrace();
		} finally {
			// Both the POST and the redirect GET are released so their connections go back to the
			// manager.
			if (post != null){
				post.releaseConnection();
			}
			if(gm !=null){
				gm.releaseConnection();
			}
			
		}
		return rtn;
	}

	private String get(String url) {
		if (httpclient == null) {
			httpclient = new HttpClient();
		}
		GetMethod gm = null;
		String responseBody = null;
		
		outTimeParm();
		
		try {
			gm = new GetMethod(url);
			// Automatic following is turned off so that the redirect is handled below with an
			// explicit second request.
			gm.setFollowRedirects(false);
			Header header = new Header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			gm.setRequestHeader(header);
			int statusCode = httpclient.executeMethod(gm);
			if (isRedirect(statusCode)) {
				Header locationHeader = gm.getResponseHeader("location");
				// If a redirect comes without a Location header, the body of the redirect response
				// itself is returned.
				if (locationHeader != null) {
					String location = locationHeader.getValue();
					if (location == null || location.equals(""))
						location = "/";
					// The first request is released before the variable is replaced, because the
					// finally block releases only the last request.
					gm.releaseConnection();
					gm = new GetMethod(location);
					httpclient.executeMethod(gm);
				}
			}
			byte[] responseBytes = gm.getResponseBody();

			responseBody = new String(responseBytes,"UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (gm != null)
				gm.releaseConnection();
		}
		// Prints the whole body, or null, to standard output on every call.
		System.out.println("result--->" + responseBody);
		return responseBody;
	}

	/**
	 * get方式请求服务器，获取版本信息
	 * 
	 * @return
	 * @throws IOException 
	 * @throws HttpException 
	 */
	public String checkVersion() throws HttpException, IOException {
		// Although IOException is declared, get() catches every exception, so a failed request
		// shows up only as a null return.
		return get(appVersion);
	}

	/**
	 * get方式请求服务器，获取全部应用信息
	 * 
	 * @return
	 * @throws IOException 
	 * @throws HttpException 
	 */
	public String getAllApps() throws HttpException, IOException {
		return get(eAppInfos);
	}
	/**
	 * get方式请求服务器，获取广告
	 * 
	 * @return
	 * @throws IOException 
	 * @throws HttpException 
	 */
	public String getAds() throws HttpException, IOException {
		return get(ads);
	}

}
