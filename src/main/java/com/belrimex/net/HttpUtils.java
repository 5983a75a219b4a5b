/*
 * Performs HTTP requests through the shared network and cookie helpers and returns either a raw
 * response stream or a JSON-shaped string envelope of the form
 * {"result":code,"message":text,"webString":body}. The GET path first reads the per-URL copy from
 * CacheUtils and serves it unless a refresh is requested, falling back to it when offline or when
 * the server sends an empty body. Each GET and POST builds its own DefaultHttpClient. Those
 * clients can start from the shared CookieUtils store, and after a successful call they can
 * replace that store with their own cookies. Every path checks NetworkUtils.isNetworkAvailable()
 * before sending anything.
 */
package com.belrimex.net;

import com.belrimex.util.CacheUtils;
import com.belrimex.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * Fixed failure text used when no network is available; it is passed through JSONObject.quote
	 * before going into the message field.
	 */
	public final static String msg_nonetwork="网络异常，请查看网络配置！";
	
	/**
	 * Both timeouts are in milliseconds: 60*1000 = 60000 ms, or 60 seconds.
	 */
	public static final int TimeoutSocket=60*1000;
	public static final int TimeoutConnection = 60*1000;
	public static final int StatusCode_Success = 200;
	private static final String TAG = "HttpUtils";
	
	/**
	 * Gates the console prints of URLs and bodies, except the unconditional print in
	 * readDataFromInternet.
	 */
	private static boolean DEBUG = false;
	/**
	 * Only used as the content charset of the shared client built by getHttpClient.
	 */
	private static String CHARSET = HTTP.UTF_8;
	
	/**
	 * Values written into the envelope's result field: -1 means webString came from the cache, 0
	 * means failure, and 1 means a fresh body was received.
	 */
	public static int HTTP_RESULT_CACHE = -1,HTTP_RESULT_FAIL = 0,HTTP_RESULT_OK = 1;
	
	/**
	 * Returns the open body stream only when the network is up and the status is 200; otherwise it
	 * returns null, including after a printed IOException. No XML parsing happens here, and the
	 * caller must close the stream.
	 */
	public static InputStream readXMLDataFromInternet(String url){
		InputStream inStream=null;
            String urlPath=url;
            URL infoUrl;
            if (NetworkUtils.isNetworkAvailable() == true) {
	    	   
	    	  
	            try {
	            	if(DEBUG){
	            		System.out.println("HttpUtilsURL-->"+urlPath);
	            	}
	                infoUrl = new URL(urlPath);
	                URLConnection connection = infoUrl.openConnection();
	                connection.setConnectTimeout(TimeoutConnection);
	                connection.setReadTimeout(TimeoutSocket);
	                // The URL must use http or https; for any other scheme this cast throws
	                // ClassCastException, which the IOException handler does not catch.
	                HttpURLConnection httpConnection = (HttpURLConnection)connection;
	                // getResponseCode is the call that actually connects and sends the request.
	                int responseCode = httpConnection.getResponseCode();
	                if(responseCode == HttpURLConnection.HTTP_OK)
	                {
	                    inStream = httpConnection.getInputStream();
	                }
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
            } 
          
	    return inStream;
	}
	

	/**
	 * Lazily created by getHttpClient and then reused for the life of the process.
	 */
	private static HttpClient customerHttpClient;
	/**
	 * Synchronized so that concurrent first calls build only one client.
	 * ThreadSafeClientConnManager pools connections, so the single instance can serve several
	 * threads, with http routed to port 80 and https to port 443.
	 */
	public static synchronized HttpClient getHttpClient() {
		if(customerHttpClient==null){
	         HttpParams httpParams = new BasicHttpParams();  
	         HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	         HttpProtocolParams.setContentCharset(httpParams, CHARSET);
	         HttpProtocolParams.setUseExpectContinue(httpParams, true);
	         // This timeout bounds how long a request waits for a pooled connection, separate from
	         // the connect and read timeouts below.
	         ConnManagerParams.setTimeout(httpParams, TimeoutConnection);
	         HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutConnection);
	         HttpConnectionParams.setSoTimeout(httpParams, TimeoutSocket);
	         SchemeRegistry schReg = new SchemeRegistry();
	         schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	         schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
	         ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams,schReg);
	         
	         customerHttpClient=new DefaultHttpClient(conMgr, httpParams);
		}
		return customerHttpClient;
	}
	

	/**
	 * Reads the cache and writes successful bodies back into it, without saving cookies.
	 */
	public static String getJsonString(String url, boolean isRefresh){
		return getJsonString(url,isRefresh,false,true);
	}

	/**
	 * Still reads and falls back to the cached copy; it only skips storing new bodies.
	 */
	public static String getJsonStringNoCache(String url, boolean isRefresh){
		return getJsonString(url,isRefresh,false,false);
	}

	public static String getJsonString(String url, boolean isRefresh, boolean isSaveCookies, boolean isCache){
		String result = "";
		// The cache is read even when isRefresh is true, so a stale copy is still available as a
		// fallback when offline or when the server returns an empty body.
		String cacheConfigString = CacheUtils.getUrlCache(url);
		
		// Example: isRefresh=false with a cached entry skips the network entirely and returns the
		// result -1 envelope built below.
		if(isRefresh == true || cacheConfigString == null){		
			if(DEBUG){
        		System.out.println("HttpUtilsURL-->"+url);
        	}
			
			if (NetworkUtils.isNetworkAvailable() == false) {
				if(cacheConfigString != null){
	        		// Offline with a cached copy yields result -1; offline without one yields
	        		// result 0 with the no-network message.
	        		result = "{\"result\":"+HTTP_RESULT_CACHE+",\"message\":\"\",\"webString\":"+cacheConfigString+"}";
	        	}else{
	        		result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(msg_nonetwork)+"}";
	        	}
			}else{
				
				// A fresh client per call, seeded with the shared cookie store so that session
				// cookies go out with the request.
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.setCookieStore(CookieUtils.getCookie());  	    	    
				httpclient.getParams().setBooleanParameter( "http.protocol.expect-continue", true);
				
				String message;
				try {
					// A malformed url makes new URI throw URISyntaxException, which is handled by
					// the first catch.
					HttpGet httpGetRequest = new HttpGet(new URI(url));
					HttpParams httpParameters = new BasicHttpParams();  	      
					HttpConnectionParams.setConnectionTimeout(httpParameters, TimeoutConnection);  	      
					// Both the connect and the read timeout use TimeoutConnection here, which has
					// the same 60 s value as TimeoutSocket.
					HttpConnectionParams.setSoTimeout(httpParameters, TimeoutConnection);    
					httpGetRequest.setParams(httpParameters);  	      
	    	      
					HttpResponse httpResponse = httpclient.execute(httpGetRequest);  	      
					int code = httpResponse.getStatusLine().getStatusCode();
	    	      
					if (code == HttpStatus.SC_OK) {
						
						// UTF-8 is the default, applied only when the response declares no
						// charset.
						result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");  	        
						if(result != null && !result.equals("")){
						
							String webString = result;
							
			        		if(DEBUG){
			            		System.out.println("HttpUtils---result-->"+result);
			            	}
			        		// The raw body is cached before it is wrapped, so cache hits later
			        		// wrap it the same way.
			        		if(isCache){
			        			CacheUtils.setUrlCache(result, url);
			        		}
	
			        		// Clearing and then setting replaces the shared store with this
			        		// client's store, which now holds any cookies the response set.
			        		if(isSaveCookies == true){
					        	// save the cookie
				        		CookieUtils.clearCookie();
					        	CookieUtils.setCookie(httpclient.getCookieStore());        		
				        	}
			        		
			        		// The body is inserted unquoted as the webString value, so the
			        		// envelope only parses when the body is itself JSON text.
			        		result = "{\"result\":"+HTTP_RESULT_OK+",\"message\":\"\",\"webString\":"+webString+"}";  	      
						}else{
			        		// An empty 200 body falls back to the cached copy when one exists.
			        		if(cacheConfigString != null){
			        			result = "{\"result\":"+HTTP_RESULT_CACHE+",\"message\":\"\",\"webString\":"+cacheConfigString+"}";
			        		}else{ 
			        			result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":\"暂无数据！\"}";
			        		}
						}
					} else {  	        
						// For a non-200 status the message is the code followed by a fixed suffix,
						// for example 404 plus the suffix; no cache fallback is tried.
						message = code+"错误！";	
						result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";
					}
				} catch (URISyntaxException e) {  	      
					e.printStackTrace();
					message = "请求地址有误！";	    	      
					if(e != null && e.getMessage() != null){	    		  
						message = message+e.getMessage().toString();	    	      
					}
					result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";  	    	  	    	     
				} catch (UnknownHostException e) {  	      

					message = "未知的Host异常！";	    	      
					if(e != null && e.getMessage() != null){	    		  
						message = message+e.getMessage().toString();	    	      
					}	    	      
					result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";		
				} catch (Exception e) {
					message = "未知的异常！";
					if(e != null && e.getMessage() != null){
						message = message+e.getMessage().toString();
					}
					result = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";	 
				}
			}
		}else{
			// Cache-hit path: no network check and no request.
			result = "{\"result\":"+HTTP_RESULT_CACHE+",\"message\":\"\",\"webString\":"+cacheConfigString+"}";
		}
			
		return result;
	}

	
	/**
	 * Sends the shared cookies but does not save the response cookies.
	 */
	public static String getPostResult(String url,
			List<NameValuePair> params){
		return getPostResult(url,params,true,false);
	}

	public static String getPostResult(String url,
			List<NameValuePair> params,boolean isSaveCookie){
		return getPostResult(url,params,true,isSaveCookie);
	}
	
	/**
	 * Posts form fields and returns the same envelope, with no cache involved. The status code is
	 * not checked, so any non-empty body yields result 1.
	 */
	public static String getPostResult(String url,
			List<NameValuePair> params,boolean isSetCookie,boolean isSaveCookie){
		String strResult = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if(isSetCookie){
			httpClient.setCookieStore(CookieUtils.getCookie());
		}
		if(DEBUG){
    		System.out.println("Post  url-->"+url);
    	}
		if (NetworkUtils.isNetworkAvailable() == false) {
        	strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(msg_nonetwork)+"}";
        } else { 
	        HttpPost httpRequest = new HttpPost(url);
	        HttpParams httpParameters = new BasicHttpParams();  	      
			HttpConnectionParams.setConnectionTimeout(httpParameters, TimeoutConnection);  	      
			HttpConnectionParams.setSoTimeout(httpParameters, TimeoutConnection);    
			httpRequest.setParams(httpParameters); 
	        String message;
	        try {
		        // Fields are form-encoded as UTF-8 into the request body.
		        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		        HttpResponse httpResponse = httpClient.execute(httpRequest);
		
		        InputStream is = httpResponse.getEntity().getContent();
		        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(is, "utf-8"));
		        StringBuilder stringBuilder = new StringBuilder();
		        String line = null;
		        // readLine drops line breaks, so the lines are joined; for example, "{", "\"a\":1"
		        // and "}" become {"a":1}.
		        while ((line = bufferedReader.readLine()) != null) {
		            stringBuilder.append(line);
		        }
		        
		        String webString = stringBuilder.toString();
		        
		        
		        if(DEBUG){
		        	System.out.println("getPostResult-->"+webString);
		        }
		        
		        if(webString == null || webString.equals("")){
		        	
		        	message = "Post失败！";
		        	strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";
		        }else{
		        	strResult = "{\"result\":"+HTTP_RESULT_OK+",\"message\":\"\",\"webString\":"+webString+"}";
		        	if(isSaveCookie == true){
			        	// save the cookie
		        		CookieUtils.clearCookie();
			        	CookieUtils.setCookie(httpClient.getCookieStore());        		
		        	}
		        }
		        // Success returns here. Each catch only sets message and then falls through to
		        // build the failure envelope below.
		        return strResult;
	        } catch (ClientProtocolException e) {
	        	// When getMessage() returns null, string concatenation appends the text "null".
	        	message = "客户端协议异常！" + e.getMessage();
	        } catch (IOException e) {
	        	message = "IO异常！" + e.getMessage();
	        } catch (Exception e) {
	            message = "未知的异常！" + e.getMessage();
	        }
	        strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+"}";
        }

        return strResult;
	}
	
	/**
	 * Sends a multipart POST. The exact key "file" is treated as a local file path, and every
	 * other entry becomes a UTF-8 text part. Unlike getPostResult, its failure envelopes carry an
	 * empty webString.
	 */
	public static String getMultiPostResult(String url,
			HashMap<String, String> map,boolean isSetCookie,boolean isSaveCookie){
		String strResult = "";
		
		if (NetworkUtils.isNetworkAvailable() == false) {
        	// Here the network check runs before any client is created.
        	strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(msg_nonetwork)+",\"webString\":\"\"}";
        } else { 
			DefaultHttpClient httpClient = new DefaultHttpClient();
			if(isSetCookie){
				httpClient.setCookieStore(CookieUtils.getCookie());
			}
			MultipartEntity multi =new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
	        HttpPost httpRequest = new HttpPost(url);
	        
	        // Adds a request header literally named charset; the text parts get their encoding
	        // separately from each StringBody.
	        httpRequest.addHeader("charset", HTTP.UTF_8);
	
	        String message;
	        try {
	        	
	        	// A null map sends a multipart body with no parts.
	        	if(map != null){
		        	for(Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();){
		        		String key = iterator.next();
		        		if(key.equals("file")){
		        			// The file is read only when the request is written, so a missing path
		        			// surfaces as an IOException from execute and is reported through the
		        			// IO branch.
		        			multi.addPart(key, new FileBody(new File(map.get(key))));
		        		}else{
		        			multi.addPart(key, new StringBody(map.get(key), Charset.forName(HTTP.UTF_8)));
		        		}
		        	}
	        	}
		        
	        	httpRequest.setEntity(multi);
		        // Executes with the shared context from CookieUtils.getHttpContext() as well as
		        // the client's own cookie store.
		        HttpResponse response = httpClient.execute(httpRequest ,CookieUtils.getHttpContext()); 
		        
		        InputStream is = response.getEntity().getContent();
		        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(is, HTTP.UTF_8));
		        StringBuilder stringBuilder = new StringBuilder();
		        String line = null;
		        while ((line = bufferedReader.readLine()) != null) {
		            stringBuilder.append(line);
		        }
		        String webString = stringBuilder.toString();
		        if(webString == null || webString.equals("")){
		        	message = "Post失败！";
		        	strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+",\"webString\":\"\"}";
		        }else{
		        	// The body is inserted unquoted, as in the other envelopes, and the status
		        	// code is not checked.
		        	strResult = "{\"result\":"+HTTP_RESULT_OK+",\"message\":\"\",\"webString\":"+webString+"}";
		        	if(isSaveCookie == true){
			        	// save the cookie
		        		CookieUtils.clearCookie();
			        	CookieUtils.setCookie(httpClient.getCookieStore());        		
		        	}
		        }
		        return strResult;
	        } catch (ClientProtocolException e) {
	        	message = "客户端协议异常！" + e.getMessage();
	        } catch (IOException e) {
	        	message = "IO异常！" + e.getMessage();
	        } catch (Exception e) {
	            message = "未知的异常！" + e.getMessage();
	        }
	        // The failure envelope keeps the same three fields as the success one, with webString
	        // empty.
	        strResult = "{\"result\":"+HTTP_RESULT_FAIL+",\"message\":"+JSONObject.quote(message)+",\"webString\":\"\"}";
        }

        return strResult;
	}

	/**
	 * Same request flow and null rules as readXMLDataFromInternet.
	 */
	public static InputStream readDataFromInternet(String url){
		InputStream inStream=null;
            String urlPath=url;
            URL infoUrl;
            if (NetworkUtils.isNetworkAvailable() == true) {
	    	   
	    	  
	            try {
	            	if(DEBUG){
	            		System.out.println("HttpUtilsURL-->"+urlPath);
	            	}
	                infoUrl = new URL(urlPath);
	                URLConnection connection = infoUrl.openConnection();
	                connection.setConnectTimeout(TimeoutConnection);
	                connection.setReadTimeout(TimeoutSocket);
	                HttpURLConnection httpConnection = (HttpURLConnection)connection;
	                int responseCode = httpConnection.getResponseCode();
	                if(responseCode == HttpURLConnection.HTTP_OK)
	                {
	                    inStream = httpConnection.getInputStream();
	                }
	                // Prints regardless of DEBUG and shows null whenever the status was not 200.
	                System.out.println("input-->"+inStream);
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
            } 
          
	    return inStream;
	}

}
