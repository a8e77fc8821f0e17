/*
 * Plain HttpURLConnection helpers for fetching text and files. download reads a URL's body into a
 * string, downFile copies a response stream into a file through FileUtils unless that file already
 * exists, and downAllFile always replaces the named file, copies the response in 1 KB chunks and
 * then sets mode 644 on it under the cache directory. Every method overwrites the shared url field
 * on each call.
 */
package com.zalletia.unifiedplatform.appupdate;

import android.content.Context;

import com.zalletia.unifiedplatform.utils.CommonUtils;
import com.zalletia.unifiedplatform.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	
	public HttpDownloader(){
		
	}
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null ;
		BufferedReader buffer = null ;
		try
		{
			//创建一个URL对象
			url = new URL( urlStr);
			//创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			//使用IO流读取数据
			buffer = new BufferedReader(
					new InputStreamReader( urlConn.getInputStream())) ;
			// readLine strips line terminators, so the returned text has its lines joined with no
			// separators.
			while ((line = buffer.readLine()) != null )
			{
				sb.append(line);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				buffer.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// After an error this returns whatever was read before it, possibly an empty string.
		return sb.toString();
	}
	
	/**
	 * 下载文件
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return -1:文件下载出错 0：文件下载成功  1：文件已存在
	 */
	public int downFile(Context context,String urlStr,String path,String fileName){
		InputStream inputStream = null;		
		try {
			FileUtils fileUtils = new FileUtils(context);
			// An existing file returns 1 without any network access.
			if(fileUtils.isFileExist(path + fileName)){				
				return 1;
			}else{
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path,fileName,inputStream);
				// FileUtils signals a failed write with null, which maps to -1.
				if(resultFile == null){
					return -1;
				}else{
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {				
				inputStream.close();	
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// Reached only when an exception was caught; the finally block has already run.
		return -1;
	}
	
	/**
	 * 下载文件
	 * @param urlStr  版本更新地址
	 * @param fileName 文件名
	 * @return   0:文件下载出错 1：文件下载成功
	 */
	public int downAllFile(Context context,String urlStr,String fileName){
		InputStream inputStream = null;
		OutputStream output = null;
		try{
			FileUtils fileUtils = new FileUtils(context);
			//这里文件需要每次下载都先删除，在进行下载的操作
			if(fileUtils.isFileExist(fileName))fileUtils.del(fileName);
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			inputStream = urlConn.getInputStream();
			File file = fileUtils.creatSDFile(fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int temp;
	        while ((temp = inputStream.read(buffer)) != -1) {
	            // Only temp bytes are written because the last read usually fills the buffer
	            // partly.
	            output.write(buffer, 0, temp);
	        }
	        output.close();
			// Permissions are set on the file name under the cache directory after the output has
			// been closed.
			CommonUtils.chmod("644", context.getCacheDir()+"/"+fileName);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {				
				if(inputStream != null)inputStream.close();
				if(output != null)output.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// Any exception during connect, copy or chmod ends here with 0.
		return 0;
	}
	
	/**
	 * 根据URL下载文件,返回一个输入流InputStream
	 * @param urlStr
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// The caller owns the returned stream and must close it.
		return urlConn.getInputStream();
	}
}
