/*
 * Sends a multipart POST holding files and fixed text fields on a background thread, then reports
 * the outcome to the caller's Handler. uploadFileToServer starts the thread and maps the boolean
 * from uploadFiles, or any exception, to exactly one message. uploadFiles builds the body and
 * reports whether the server answered 200.
 */
package com.velberel.debude.utils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadService {
	/**
	 * Sent as msg.what through sendEmptyMessage, so the receiving Handler should switch on what.
	 */
	public static final int UPLOAD_SUCCESS = 291;
	public static final int UPLOAD_FAIL = 292;
	private  Handler handler; 
	
	public UploadService(Handler handler){
		this.handler=handler;
	}

	
	
	
	
	/**
	 * Returns at once; success is reported only on status 200, and a non-200 status or any
	 * exception is reported as UPLOAD_FAIL.
	 */
	public void uploadFileToServer(final Map<String, String> params,final ArrayList<File> files, final String url) {
		 new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if (uploadFiles(url, params,files)) {
						handler.sendEmptyMessage(UPLOAD_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPLOAD_FAIL);
				    }
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOAD_FAIL);
				}
			
			}
		}).start();
		
	};

	
	  
	
	/** 
	 * 
	 * @param actionUrl URL请求地址
	 * @param params String类型参数
	 * @param files 上传的文件集合
	 * @return 服务器是否返回200
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private boolean uploadFiles(String actionUrl ,Map<String, String> params,  ArrayList<File> files) throws ClientProtocolException,IOException  
	    {  
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(actionUrl);  
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create(); 
			multipartEntityBuilder.setCharset(Charset.forName("UTF-8"));//设置请求的编码格式  
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);//设置浏览器兼容模式  
				// Every file goes under the same part name "file", so the server receives a
				// repeated field; an empty list sends only the text fields.
				for(File file:files){
					multipartEntityBuilder.addBinaryBody("file", file);//添加二进制数据  
				}
			   multipartEntityBuilder.addTextBody("user_id",params.get("user_id"));  
			   multipartEntityBuilder.addTextBody("score", params.get("score"));  
				// These four fields get an explicit text/plain UTF-8 content type, while user_id
				// and score use addTextBody defaults.
				StringBody sb = new StringBody(params.get("categoryname"), contentType);  
			   multipartEntityBuilder.addPart("categoryname",sb ); 
				StringBody sb1 = new StringBody(params.get("cardContent"), contentType);  
				multipartEntityBuilder.addPart("cardContent",sb1 ); 
				StringBody sb2 = new StringBody(params.get("cardName"), contentType);  
				multipartEntityBuilder.addPart("cardName",sb2 ); 
				StringBody sb3 = new StringBody(params.get("programTitle"), contentType);  
				multipartEntityBuilder.addPart("programTitle",sb3 ); 
				HttpEntity httpEntity = multipartEntityBuilder.build(); 
				httpPost.setEntity(httpEntity);  				
				try {
					HttpResponse response = httpClient.execute(httpPost);
					return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				} finally {
					// Runs whether execute returns or throws; a new client is created for every
					// upload and shut down after it.
					httpClient.getConnectionManager().shutdown();
				}
		     
	    } 
}
