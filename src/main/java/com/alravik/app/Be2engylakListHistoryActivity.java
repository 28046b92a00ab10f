/*
 * Lists the publish dates of stored items in descending string order. A tap makes the item with
 * that date App's selected item and pops this fragment off the back stack. When a connection is
 * present, onCreateView fetches the items as a JSON array with Volley, parses them with Gson,
 * replaces the table's rows with them and then reads the table back. Offline it reads the table
 * directly, so the list is always filled from the database. A tap, the back button and the back
 * key each reset the saved title and content text sizes to zero before leaving.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Eshba3B2engelkDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3B2engelkItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * This fragment used to show list history of b2engelk articles
 */
@SuppressLint("WorldReadableFiles")
public class Be2engylakListHistoryActivity extends Fragment {
	/**
	 * Created by whichever database path runs first and reused by the later read.
	 */
	private Eshba3B2engelkDataSource b2engelkService;
	private List<Eshba3B2engelkItem> b2engelkList;
	private ListView listView;

	private int screenSize;
	/**
	 * Set by setContent; the list, the back button and every later lookup go through it, so
	 * setContent has to run first.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		setContent(inflater, container);
		listView = (ListView) rootView.findViewById(R.id.id_bengylak_list_history);
		// Either path ends in getDataFromDataBase, which fills the list or shows a toast.
		if (Utils.isConnectionOn(getActivity())) {
			getDataFromServer();
		} else {
			getDataFromDataBase();
		}
		backBtnAction();
		return rootView;
	}
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.be2engylak_list_history,
				container, false);
	}

	private void getDataFromServer() {
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		String url = "https://content.example/api/bible_studies?access_token="
				+ App.getUserAuth() + "&filter=2";
		// The dialog cannot be cancelled, so only one of the two listeners below ever hides it.
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		pDialog.setCancelable(false);
		pDialog.show();
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {

						// A detached fragment has no activity for the database or the list, so the
						// response is dropped. The dialog is hidden either way.
						if (isAdded())
							parseAndFillData(response.toString());
						pDialog.hide();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						pDialog.hide();
						// The toast needs an attached activity, so the dialog is hidden first and
						// then the method returns if the fragment is detached.
						if (!isAdded())
							return;
						Utils.showToast(
								getActivity(),
								getResources().getString(
										R.string.check_internet_connection));
					}
				});
		queue.add(req);
	}

	private void parseAndFillData(String response) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

		// Gson maps each element of the JSON array to one item. Arrays.asList wraps the resulting
		// array in a fixed-size list.
		List<Eshba3B2engelkItem> posts = Arrays.asList(gson.fromJson(response,
				Eshba3B2engelkItem[].class));
		enterDataToDataBase(posts);
	}

	private void enterDataToDataBase(List<Eshba3B2engelkItem> posts) {
		b2engelkService = new Eshba3B2engelkDataSource(getActivity(),
				"eshba_bengelk_history");
		b2engelkService.open();
		// The table is cleared before inserting, so it holds exactly the latest response. An empty
		// response leaves it empty, and the read that follows then shows the toast.
		b2engelkService.clearAll();
		for (Eshba3B2engelkItem eshba3bItem : posts) {
			b2engelkService.insert(eshba3bItem);
		}
		b2engelkService.close();
		getDataFromDataBase();
	}
	private void getDataFromDataBase() {
		// A data source left by enterDataToDataBase is reused; a new one is created only when none
		// exists yet.
		if ((b2engelkService != null)) {
		} else {
			b2engelkService = new Eshba3B2engelkDataSource(getActivity(),
					"eshba_bengelk_history");
		}
		b2engelkService.open();
		// selectAll returns an array, which is copied into a list so the click handler can walk
		// it.
		b2engelkList = new ArrayList<Eshba3B2engelkItem>(
				Arrays.asList((b2engelkService.selectAll())));
		b2engelkService.close();
		// With no rows there is nothing to list, so the user is asked to check the connection.
		if (b2engelkList.size() != 0) {
			final ArrayList<String> dates = new ArrayList<String>();
			for (Eshba3B2engelkItem i : b2engelkList) {
				dates.add(i.getPublishDate());
			}
			// Sorting and then reversing gives descending string order. List positions index this
			// dates list, not b2engelkList.
			Collections.sort(dates);
			Collections.reverse(dates);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.history_item, R.id.tv_date, dates);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapte, View v,
						int pos, long id) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("text_size",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					// Zero makes the content, header and training fragments fall back to their
					// layout sizes.
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					
					String pickedDate = dates.get(pos);
					/*Method to get Eshba3B2engelkItem Object with same published date
					save Eshba3B2engelkItem Object in App Class
					*/
					for (Eshba3B2engelkItem eshba3Item : b2engelkList) {
						// The loop does not stop at the first match. With duplicate dates the last
						// matching item is selected, and with no match the earlier selection
						// stays.
						if (eshba3Item.getPublishDate().equals(pickedDate)) {
							App.setSelectedB2engelkItem(eshba3Item);
						}
					}

					getFragmentManager().popBackStack();
					
				}
			});
		} else {
			Utils.showToast(
					getActivity(),
					getResources().getString(
							R.string.check_internet_connection));
		}

	}

	public void backBtnAction() {
		Button back = (Button) rootView.findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sp = getActivity().getSharedPreferences(
						"text_size", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putFloat("title", 0);
				ed.putFloat("content", 0);
				ed.commit();

				// With no back stack entries there is nothing to return to, so the activity is
				// closed.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	public void refreshBtnAction(View rootView) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view must be focusable and focused to receive the key events handled below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

				// Only the key-up of back is consumed. Its key-down and every other key return
				// false and go on to default handling.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("text_size",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putFloat("title", 0);
					ed.putFloat("content", 0);
					ed.commit();
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					} else {

						getActivity().finish();
					}
					return true;
				} else {
					return false;
				}

			}
		});
	}
}
