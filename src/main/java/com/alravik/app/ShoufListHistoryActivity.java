/*
 * Lists the titles of stored history items, newest publish date first, and lets the user pick one
 * to show on the previous screen. When a connection is on, the list is fetched from the server,
 * replaces the rows of the local "shouf_history" table and is read back; offline, the table is
 * read directly. Picking a title resets the stored title and content text sizes to 0, hands the
 * item over through App.setSelectedShoufItem and pops the back stack. The back button and the
 * hardware back key also reset those sizes, then pop the back stack or finish the activity when it
 * is empty.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.ShoufDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.ShoufItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class ShoufListHistoryActivity extends Fragment {



	private ListView listView;
	View rootView;

	/* DataBaseHeandler */
	private ShoufDataSource shoufService;
	private List<ShoufItem> shoufList;
	
	


	/** Screen Size Test */
	private int screenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	

		// Keeps only the size bits of screenLayout.
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		setContent(inflater, container);
		listView = (ListView)rootView.findViewById(R.id.id_shouf);
		// A failed request here does not fall back to the table; only the offline path reads it.
		if(Utils.isConnectionOn(getActivity())){
		getDataFromServer();
		}else{
			getDataFromDataBase();
		}
		rootView.findViewById(R.id.btn_back).setOnClickListener(this::backBtnAction);
		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {

	
			rootView = inflater.inflate(R.layout.shouf_list_history, container,
					false);
		
		}

	
	private void getDataFromServer(){
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://app.example/api/sees?access_token="
				+ App.getUserAuth() + "&filter=2";

		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		// This dialog is left cancelable, so the user can dismiss it before a callback hides it.
		pDialog.show();
		  JsonArrayRequest req = new JsonArrayRequest(url,
	                new Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                        
	                    	// A screen the user has already left fills nothing.
	                    	if (isAdded())
	                    		parseAndFillData(response.toString());
	                    	pDialog.hide();
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	pDialog.hide();
	                    	if (!isAdded())
	                    		return;
	                    	
	                    	// The list stays empty after an error, and only this toast is shown.
	                    	Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
							
	                    }
	                	
	                });
		  queue.add(req);
		
	}

	
	/**
	 * An empty array clears the table and leads to the no-data toast.
	 */
	private void parseAndFillData(String data) {

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gsonObject = gsonBuilder.create();
		List<ShoufItem> posts = new ArrayList<ShoufItem>();

		posts = (Arrays.asList(gsonObject.fromJson(data,
				ShoufItem[].class)));
		enterDataToDataBase(posts);

	}

	private void enterDataToDataBase(List<ShoufItem> posts) {

		shoufService = new ShoufDataSource(getActivity(),
				"shouf_history");

		shoufService.open();
		// Clearing first means the table mirrors the latest response exactly.
		shoufService.clearAll();
		// loop and fill it
		for (ShoufItem p : posts) {
			shoufService.insert(p);
		}
		shoufService.close();
		getDataFromDataBase();

	}

	private void getDataFromDataBase() {
		// Reuses the data source created in enterDataToDataBase; the offline path creates it here.
		if(shoufService == null){
		shoufService = new ShoufDataSource(getActivity(),
				"shouf_history");
		}

		shoufService.open();
		shoufList = new ArrayList<ShoufItem>(Arrays.asList(shoufService.selectAll()));

		shoufService.close();
		if (shoufList != null && shoufList.size() != 0){

		ArrayList<String> titles = new ArrayList<String>();
		ShoufItem[] shoufSorted = shoufList.toArray(new ShoufItem[shoufList.size()]);
		// Sorts newest first. compare(A, B) compares B's date with A's, so when B is later the
		// result is positive and B comes before A.
		Arrays.sort(shoufSorted, new Comparator<ShoufItem>() {
		    @Override
		    public int compare(ShoufItem shoufItemOne, ShoufItem shoufItemTwo) {
		    		return (shoufItemTwo.getPublishDate()).compareTo(shoufItemOne.getPublishDate());
		    }
		});
		// titles is filled from shoufSorted in the same order, so list position pos maps to
		// shoufSorted[pos] in the click handler.
		for(ShoufItem i: shoufSorted){
			titles.add(i.getTitle());
			}
	

		// Each title is bound to the tv_date view of the history_item_new row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.history_item_new,R.id.tv_date ,titles);
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		        @Override
		        public void onItemClick(AdapterView<?> adapter, View v,
		                int pos, long id)
		        {
		        	// Every exit from this screen resets both
		        	// stored text sizes to 0.
		        	SharedPreferences sp = getActivity()
							.getSharedPreferences("text_size", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					// The single-item screen reads this selection in onCreateView when the pop
					// recreates its view.
					App.setSelectedShoufItem(shoufSorted[pos]);
					getFragmentManager().popBackStack();
		        }
		    });
		 
		} else {
			Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
		}
		
	}


	@SuppressLint("WorldReadableFiles")
	public void backBtnAction(View v) {
		SharedPreferences sp = getActivity()
				.getSharedPreferences("text_size", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat("title", 0);
		ed.putFloat("content", 0);
		ed.commit();
		// With an empty back stack this list is the first screen, so the activity closes instead.
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			getActivity().finish();
	}

	public void refreshBtnAction(View v) {
	}
	@Override
	public void onResume()
	{
	    super.onResume();

	    // The root view receives the back key only while it is focusable and focused.
	    this.getView().setFocusableInTouchMode(true);
	    this.getView().requestFocus();

	    this.getView().setOnKeyListener( new View.OnKeyListener()
	            {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            // The key is handled only on release; the press itself falls through as unhandled.
	            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
	            {
	            	SharedPreferences sp = getActivity()
	    					.getSharedPreferences("text_size", Context.MODE_PRIVATE);
	    			SharedPreferences.Editor ed = sp.edit();
	    			ed.putFloat("title", 0);
	    			ed.putFloat("content", 0);
	    			ed.commit();
	    			if(getFragmentManager().getBackStackEntryCount()>0){
		        		getFragmentManager().popBackStack();
		        	}else{
		        		getActivity().finish();
		        	}
	    			
	                return true;
	            }
	            return false;
	        }
	    } );
	}
}
