/*
 * Sends GET requests and JSON POST requests through its own static AsyncHttpClient, separate from
 * the one in AgpyaRestClient, to paths appended to a fixed API base. Before each call it checks
 * the active network; when offline it shows a long toast and skips the request, so the response
 * handler is never called. The base has no trailing slash, so callers must begin relative paths
 * with one.
 */
package com.valrilin.restclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alravik.app.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AlravikRestClient{

	  private static final String BASE_URL = "https://app.example/api";
	  private Context context;
	  private static AsyncHttpClient client = new AsyncHttpClient();
	  
	  public AlravikRestClient(Context context) {
		this.context = context;
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if(checkOnlineState()){
	  		 // The GET is sent only when the connectivity check passes; otherwise nothing happens
	  		 // after the toast.
	  		 client.get(getAbsoluteUrl(url), params, responseHandler);
		}
	  }

	  public void post(String url, JSONObject jsonParams, AsyncHttpResponseHandler responseHandler) {
		  if(checkOnlineState()){
			  	StringEntity entity = null;
				try {
					// UTF-8 is a charset every Java platform supports, so the catch below is not
					// expected to run.
					entity = new StringEntity(jsonParams.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		  	    // The JSON text is posted as the request body with the application/json content
		  	    // type.
		  	    client.post(null, getAbsoluteUrl(url), entity, "application/json", responseHandler);
		  }
	  }
	  
	  private Boolean checkOnlineState(){
	  	 
	  	 ConnectivityManager CManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  	 // A null result means no default network and is treated as offline.
	  	 NetworkInfo NInfo = CManager.getActiveNetworkInfo();
	  	 if (NInfo != null && NInfo.isConnectedOrConnecting())
	  	 {
	  	  return true;
	  	 }
	  	 else
	  	 {
	  	  Toast.makeText(context, context.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
	  	  return false;
	  	 }
	   }

	  
	  /**
	   * Plain concatenation: a path of /login gives the base followed by /login, while login
	   * without the slash would join onto the last path segment.
	   */
	  private static String getAbsoluteUrl(String relativeUrl) {
	      return BASE_URL + relativeUrl;
	  }
	
}
