/*
 * Sends HTTP requests to the server: uploadFile posts one file as a multipart form and returns the
 * reply text, and javaHttpGet fetches a URL and returns its body. Both decode replies as GBK and
 * disconnect in a finally block. uploadFile catches its errors and returns null, while javaHttpGet
 * lets IOException reach the caller.
 */
package com.jp.lock.globar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {
	private static final String TAG = "uploadFile";
	private static final int TIME_OUT = 10000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码

	/**
	 * 上传文件到服务器
	 * 
	 * @param file需要上传的文件
	 * @param RequestURL请求的rul
	 * @return 返回响应的内容
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public static String uploadFile(File file, String RequestURL) {
		// Permitting all thread-policy checks lets the network calls below run on whichever thread
		// calls this method, including the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String result = null;
		// Each request gets a fresh random UUID as its part boundary, which makes it unlikely that
		// the file bytes contain that boundary.
		String  BOUNDARY =  UUID.randomUUID().toString();  //边界标识   随机生成
		String PREFIX = "--" , LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";   //内容类型
		HttpURLConnection conn = null;
		try {
			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);  //允许输入流
			conn.setDoOutput(true); //允许输出流
			conn.setUseCaches(false);  //不允许使用缓存
			conn.setRequestMethod("POST");  //请求方式
			conn.setRequestProperty("Charset", CHARSET);  //设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			
			// With a null file no body is written and no response is read, so the method returns
			// null.
			if(file!=null)
			{
			/** * 当文件不为空，把文件包装并且上传 */ 
				DataOutputStream dos = new DataOutputStream( conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				
	
				
				/** * 这里重点注意： * name里面的值为服务器端需要key 只有这个key 才可以得到对 应的文件 
				 * * filename是文件的名字，包含后缀名的 比如:abc.png */ 
				sb.append("Content-Disposition: form-data; name=\"AlarmPic\"; filename=\""+file.getName()+"\""+LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);
				sb.append(LINE_END); 
				
				// The part headers are encoded with the platform default charset, so how a
				// non-ASCII file name is sent depends on that charset.
				dos.write(sb.toString().getBytes());
				try (InputStream is = new FileInputStream(file)) {
				byte[] bytes = new byte[1024];
				int len = 0;  
				while((len=is.read(bytes))!=-1)
					{  
						dos.write(bytes, 0, len); 
					} 
				}
				dos.write(LINE_END.getBytes());
				
				// The closing delimiter is two hyphens, the boundary, then two more hyphens, which
				// tells the server that no parts follow.
				byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				dos.close();
				/** * 获取响应码 200=成功 * 当响应成功，获取响应的流 */
				Log.e(TAG, "response code:" + conn.getResponseCode());
				Log.e(TAG, "request success");
				// For a status of 400 or above, getInputStream throws IOException; the catch below
				// absorbs it and result stays null.
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int b;
				while ((b = input.read()) != -1) 
				{
					responseBytes.write(b);
				}
				input.close();
				result = responseBytes.toString("GBK");// 平台的应答为GBK编码
				Log.e(TAG, "result : " + result);
				
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	/**
	* Java方式GET请求
	*/
	public String javaHttpGet(String urlStr) throws IOException {
         String response = "";
         java.net.HttpURLConnection conn = null;

         try {
			java.net.URL url = new java.net.URL(urlStr);
			conn = (java.net.HttpURLConnection) url
			.openConnection();
			conn.setConnectTimeout(10000); // 设置连接超时为10秒
			conn.connect();
			if (null != conn.getInputStream()) {
				String line="";
	            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "GBK");
	            BufferedReader buffer = new BufferedReader(in);
	            // readLine drops line terminators and the lines are joined with nothing between
	            // them, so a body of "a\nb" comes back as "ab".
	            while ((line = buffer.readLine()) != null) {
	            	response+=line;
	            }
	            buffer.close();
			}
          } finally {
			if (conn != null) {
				conn.disconnect();
			}
          }
        return response;
    }
}
