/*
 * Shows a history list of items in a fragment. On creation it fetches a JSON array from the server
 * when a connection is on, replaces the local "ektany_history" table with the parsed items and
 * reads them back; offline, it reads the table directly. Rows show title and publish date in
 * descending date order, and tapping one hands that item to App.setSelectedektanyItem and pops the
 * back stack. Tapping an item, the on-screen back button and the hardware back key each reset the
 * "title" and "content" floats in the "text_size" preferences to 0 before leaving.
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
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.EktanyDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.EktanyItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class EktanyListHistoryActivity extends Fragment {

	View rootView;
	private ListView listView;
	private List<EktanyItem> ektanyList ;
	private int screenSize ;
	private EktanyDataSource ektanyService ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The mask keeps only the size bits of screenLayout, giving one of the SCREENLAYOUT_SIZE_*
		// values.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Must run before findViewById and backBtnAction, since both read rootView, which is
		// assigned here.
		setContent(inflater, container);
		listView = (ListView) rootView.findViewById(R.id.id_ektany_list);
		
		// Both branches end in getDataFromDataBase, so the list is always filled from the local
		// table, never straight from the response.
		if(Utils.isConnectionOn(getActivity()))
			getDataFromServer();
		 else 
		 	getDataFromDataBase();
		
		backBtnAction();
		return rootView;
	}

	private void setContent(LayoutInflater inflater , ViewGroup container)
    {
    	rootView = inflater.inflate(R.layout.ektany_list_history, container, false);
    		    	
    }
	
	//get data from server
	private void getDataFromServer() {
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// The request carries the current user's access token and filter=2 as query parameters.
		String url = "https://app.example/api/ektanies?access_token=" + App.getUserAuth() + "&filter=2";
		//progress bar
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		// Showing progress dialog before making http request
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getText(
				R.string.loading_wait_msg));
		// The dialog cannot be cancelled by the user; it is hidden in both the success and the
		// error callback.
		pDialog.show();
		

		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						// The response can arrive after the fragment is detached, when getActivity
						// would be null; parsing is skipped then, but the dialog is still hidden.
						if (isAdded())
							parseAndFillData(response.toString());
						pDialog.hide();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						pDialog.hide();
						// getResources throws if the fragment is no longer attached; the catch
						// logs that and drops the toast.
						try {
							Utils.showToast(getActivity(), getResources()
									.getString(R.string.check_internet_connection));
							
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				});
		queue.add(req);
	}

	private void parseAndFillData(String jsonString)
	{
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

		// Gson yields an array, and Arrays.asList wraps it as a fixed-size list; an empty JSON
		// array gives an empty list.
		List<EktanyItem> posts = Arrays.asList(gson.fromJson(jsonString, EktanyItem[].class));
		
		enterDataToDataBase(posts);
		
	}
	
	/**
	 * Clearing before inserting makes the table hold exactly the latest response; an empty
	 * response empties it, and the read that follows then shows the connection toast.
	 */
	private void enterDataToDataBase(List<EktanyItem> posts)
	{
		ektanyService = new EktanyDataSource(getActivity(), "ektany_history");
		ektanyService.open();		
		ektanyService.clearAll();
				
		for (EktanyItem ektanyItem : posts) 
			ektanyService.insert(ektanyItem);
	
		ektanyService.close();
		
		getDataFromDataBase();
	}
	
	private void getDataFromDataBase() {
		
		// Reuses the instance created by enterDataToDataBase when the online path ran first.
		if(ektanyService == null)
		ektanyService = new EktanyDataSource(getActivity() , "ektany_history");
		ektanyService.open();
		
		ektanyList = new ArrayList<EktanyItem>(Arrays.asList(ektanyService.selectAll()));
		
		ektanyService.close();
		
		// An empty table, whether offline or after an empty response, shows the connection toast
		// instead of a list.
		if(ektanyList.size() != 0)
		{			
			ArrayList<String> dates = new ArrayList<String>();
			
			//sort item
			final EktanyItem[] ektanySorted = ektanyList
					.toArray(new EktanyItem[ektanyList
							.size()]);
			// The arguments are swapped in compareTo, so the item with the larger publish date
			// sorts first.
			Arrays.sort(ektanySorted, new Comparator<EktanyItem>() {
				public int compare(EktanyItem itemOne, EktanyItem itemTwo) {
					return itemTwo.getPublishDate().compareTo(
							itemOne.getPublishDate());
				}
			});
						
			for(EktanyItem i : ektanySorted)
				dates.add( i.getTitle() + "\n" + i.getPublishDate());
			
			// Each row text is the title, a line break and the date, shown in tv_date.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.history_item_es2al, R.id.tv_date, dates);
			listView.setAdapter(adapter);
			
			// attach onClickListener to listView
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapter, View v,
						int pos, long id) {
					SharedPreferences textPref = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
					
					SharedPreferences.Editor textEditor = textPref.edit();
					textEditor.putFloat("title", 0);
					textEditor.putFloat("content", 0);
					textEditor.commit();
					
					
						// pos indexes ektanySorted directly because the rows were built from that
						// array in the same order.
						App.setSelectedektanyItem(ektanySorted[pos]);

						getFragmentManager().popBackStack();;
				}
			});
		}else 
			Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
	
	}
	
	public void refreshBtnAction(View view) {
		
	}
	
	@SuppressLint("WorldReadableFiles") public void backBtnAction()
	{
		Button back = (Button) rootView.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				SharedPreferences textPref = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor textEditor = textPref.edit();
				textEditor.putFloat("title", 0);
				textEditor.putFloat("content", 0);
				textEditor.commit();
				
				
				// Pops this fragment when there is a back stack entry; otherwise there is nothing
				// to return to, so the activity is closed.
				if(getFragmentManager().getBackStackEntryCount() > 0) 
				{
					getFragmentManager().popBackStack();
				}
				else 
				{
					getActivity().finish();
				}
				
			
			}
		});
	}
	
	@Override
    public void onResume()
	{
		super.onResume();

		// The root view must be focusable and focused, or it never receives the key events the
		// listener below handles.
		getView().setFocusableInTouchMode(true);
    	getView().requestFocus();
    	getView().setOnKeyListener( new View.OnKeyListener()
    	{
    	    @Override
    	    public boolean onKey( View v, int keyCode, KeyEvent event )
    	    {
    	        // Acting only on ACTION_UP runs the reset and navigation once per press rather
    	        // than on both down and up.
    	        if(( event.getAction() == KeyEvent.ACTION_UP)
    	        && ( keyCode == KeyEvent.KEYCODE_BACK ))
    	        {
    	        	SharedPreferences textPref = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
   				
    	        	SharedPreferences.Editor textEditor = textPref.edit();
    	        	textEditor.putFloat("title", 0);
    	        	textEditor.putFloat("content", 0);
    	        	textEditor.commit();
    	        	
   				 if(getFragmentManager().getBackStackEntryCount() > 0) 
    					getFragmentManager().popBackStack();
    				else 
    					getActivity().finish();
    				// Returning true consumes the back key so the activity does not handle it
    				// again; other keys return false and pass through.
    				return true;
    	        }
    	        return false;
    	     }
    	});
	}
}
