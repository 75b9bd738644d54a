/*
 * Fetches a product's datapoint definition over HTTP with Retrofit, either mapped by Gson into a
 * Datapoint or as the raw body string. Each call builds a new Retrofit and OkHttp client and picks
 * a base URL. It then makes a blocking request through IContent, keyed by product key plus an
 * optional appid or authId. I/O failures are logged and yield null.
 */
package com.gizwits.datapoint.parser;

import com.gizwits.datapoint.Datapoint;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpParser.class);

    /**
     * Default base URL. APP_URL replaces it when an appid is supplied, and an explicit url
     * replaces both.
     */
    private static String URL = "http://site.platform.example";
    private static String APP_URL = "http://api.platform.example";

    /**
     * Public entry point that builds a client against the default URL.
     */
    public static Retrofit newRetrofit() {
        return newRetrofit(URL);
    }

    private static Retrofit newRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient().build())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Returns an unbuilt builder with 5-second connect and write timeouts and a 300-second read
     * timeout, so callers can add settings before build().
     */
    public static OkHttpClient.Builder getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS);
    }

    @Deprecated
    public static Datapoint getDataPoint(String url, String product_key, String appid) {



        // For example, a null url with appid "a1" gives APP_URL, while a non-empty url wins
        // whatever the appid is.
        String baseUrl = URL;
        if(appid!=null&&!appid.isEmpty()) {
        	baseUrl=APP_URL;
        }
        
        if(url!=null&&!url.isEmpty()) {
        	baseUrl=url;
        }
    	
    	
        Retrofit retrofit = newRetrofit(baseUrl);
        IContent iContent = retrofit.create(IContent.class);
        HashMap<String, String> map = new HashMap<String,String>();
        map.put("product_key", product_key);
        
        Call<Datapoint> content=null;
        // A non-empty appid selects the two-argument IContent call; a null or empty appid uses the
        // map-only call.
        if(appid!=null&&!appid.isEmpty()) {
        	 content  = iContent.getDatapoint(map,appid);
        }else {
        	 content  = iContent.getDatapoint(map);
        }

        try {
          // execute() blocks the calling thread. Retrofit's body() is null for non-2xx responses,
          // so HTTP errors also return null, and only IOException is caught.
          return content.execute().body();
        } catch (IOException e) {
            LOGGER.error("数据获取失败:{}",e);
            e.printStackTrace();
        }
        return null;
    }
    
    @Deprecated
    public static Datapoint getDataPoint(String product_key) {
        // Deprecated shortcut that always uses the default URL with no appid.
        return getDataPoint(null,product_key,null);
    }
    
    
    
    /**
     * In this form, the base URL depends only on whether appid is set.
     */
    public static Datapoint getDataPoint( String product_key,String appid) {
        return getDataPoint(null,product_key,appid);
    }
    
    
    
    
    
    /**
     * Uses the same URL and appid rules as getDataPoint, but returns the raw body text instead of
     * a Gson-mapped Datapoint.
     */
    @Deprecated
    public static String getDataPointString(String url,String product_key,String appid) {

        String baseUrl = URL;
        if(appid!=null&&!appid.isEmpty()) {
        	baseUrl=APP_URL;
        }
        
        if(url!=null&&!url.isEmpty()) {
        	baseUrl=url;
        }
    	
    	
        Retrofit retrofit = newRetrofit(baseUrl);
        IContent iContent = retrofit.create(IContent.class);
        HashMap<String, String> map = new HashMap<String,String>();
        map.put("product_key", product_key);
        
        Call<ResponseBody> content=null;
        
        if(appid!=null&&!appid.isEmpty()) {
        	content = iContent.getContent(map,appid);
        }else {
        	content  = iContent.getContent(map);
        }
        try {
            ResponseBody body = content.execute().body();
            // string() reads the whole body and closes it; it can throw IOException, which is
            // caught below.
            return body == null ? null : body.string();
        } catch (IOException e) {
            LOGGER.error("{}",e);
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static String getDataPointString(String product_key) {
        return getDataPointString(null,product_key,null);
    }
    
 
    public static String getDataPointString( String product_key,String appid) {
        return getDataPointString(null,product_key,appid);
    }

    
    
    
    /**
     * Ignores APP_URL, so only an explicit url overrides the default. product_key and authId go
     * straight to the IContent overload without the map.
     */
    public static String getInnerDataPointString( String url,String product_key,String authId) {
     
        
        String baseUrl = URL;
        if(url!=null&&!url.isEmpty()) {
        	baseUrl=url;
        }
    	
    	
    	
        Retrofit retrofit = newRetrofit(baseUrl);
        IContent iContent = retrofit.create(IContent.class);
        Call<ResponseBody> content = iContent.getContent(product_key,authId);
        try {
            ResponseBody body = content.execute().body();
            return body == null ? null : body.string();
        } catch (IOException e) {
            LOGGER.error("{}",e);
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Datapoint counterpart of getInnerDataPointString, with the same base URL choice and the same
     * authId overload.
     */
    public static Datapoint getInnerDataPoint( String url,String product_key,String authId) {
     
        
        String baseUrl = URL;
        if(url!=null&&!url.isEmpty()) {
        	baseUrl=url;
        }
    	
    	
    	
        Retrofit retrofit = newRetrofit(baseUrl);
        IContent iContent = retrofit.create(IContent.class);
        Call<Datapoint> content = iContent.getDatapoint(product_key,authId);
        try {
            return content.execute().body();
        } catch (IOException e) {
            LOGGER.error("{}",e);
            e.printStackTrace();
        }
        return null;
    }
}
