/*
 * Shows the distinct publish dates of history items as a list, newest first, and hands the items
 * for a tapped date back to the previous screen. Items are cached through App. When none are
 * cached, a Volley request fetches a JSON array, Gson parses it, and the result is cached before
 * the list is filled. A tap stores that date's items in App and pops the back stack. Both the
 * on-screen back button and the hardware back key pop the back stack, or finish the activity when
 * it is empty.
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
import com.valrilin.app.util.Utils;
import com.valrilin.beans.E3rafItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("ResourceType")
public class E3rafListHistoryActivity extends Fragment {

    /**
     * Assigned in setContent, so setContent must run before any findViewById call or
     * backBtnAction.
     */
    View rootView;
    private ListView listView;
    int screenSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Masking keeps only the size-class bits of screenLayout and drops the other layout flags.
        screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        setContent(inflater, container);

        listView = (ListView) rootView.findViewById(R.id.id_earaf_list);
        // A cached list wins over the network. Without a cache and without a connection, only a
        // toast appears and the list stays empty.
        if (App.getE3rafHistoryObjects() != null) {
            fillListView();
        } else if (Utils.isConnectionOn(getActivity())) {
            getDataFromServer();
        } else {
            Utils.showToast(
                    getActivity(),
                    getResources().getString(R.string.check_internet_connection));

        }

        backBtnAction();
        return rootView;
    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.earaf_list_history, container,
                false);
    }

    private void getDataFromServer() {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The user's auth token from App is sent as a query parameter.
        String url = "https://news-api.example/api/news_items?access_token=" + App.getUserAuth() + "&filter=2";

        final ProgressDialog pDialog = new ProgressDialog(
                getActivity());
        pDialog.setMessage(getResources().getText(R.string.loading_wait_msg));
        // Because the dialog cannot be cancelled, it blocks the screen until one of the two
        // listeners hides it.
        pDialog.setCancelable(false);
        pDialog.show();


// Request a JSON array response from the provided URL.
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // and getResources are no longer usable. The dialog is hidden either way.
                        if (isAdded()) {
                            parseAndFillData(response.toString());
                        }
                        pDialog.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // This uses the same detached-fragment check as the success path, and the dialog
                // is hidden before it.
                if (!isAdded()) {
                    return;
                }
                Utils.showToast(
                        getActivity(),
                        getResources().getString(R.string.check_internet_connection));

            }
        });
// Add the request to the RequestQueue.
        queue.add(req);
    }

    private void parseAndFillData(String data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Arrays.asList returns a fixed-size list. Caching it in App lets a later instance of this
        // fragment skip the request.
        List<E3rafItem> postFeed = Arrays.asList(gson.fromJson(data, E3rafItem[].class));
        App.setE3rafHistoryObjects(postFeed);
        fillListView();
    }

    /**
     * bind the distinct publish dates of the loaded items, newest first, to the list view
     */
    private void fillListView() {
        if (App.getE3rafHistoryObjects() != null) {
            final ArrayList<String> dates = new ArrayList<>();

            // Sorting a copied array leaves the order of App's list untouched.
            final E3rafItem[] e3rafSorted = App.getE3rafHistoryObjects().toArray(new E3rafItem[App.getE3rafHistoryObjects().size()]);
            Arrays.sort(e3rafSorted, new Comparator<E3rafItem>() {
                public int compare(E3rafItem o1, E3rafItem o2) {
                    // The arguments are swapped, so the sort runs in descending order of publish
                    // date.
                    return o2.getPublishDate().compareTo(o1.getPublishDate());
                }
            });


            for (E3rafItem i : e3rafSorted) {
                // Duplicates are dropped while the first occurrence is kept, so the sorted order
                // survives. For example, sorted dates b, b, a give the list [b, a].
                if (!dates.contains(i.getPublishDate())) {
                    dates.add(i.getPublishDate());
                }
            }
            // Each date string is shown in the tv_date view of one history_item row.
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.history_item, R.id.tv_date, dates);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("WorldReadableFiles")
                @SuppressWarnings("ResourceType")
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, final long id) {

                    // Before leaving, the title and content values in the "text_size" preferences
                    // are reset to 0. commit writes them synchronously.
                    SharedPreferences sp = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putFloat("title", 0);
                    ed.putFloat("content", 0);

                    ed.commit();

                    // The position indexes dates directly, because the adapter is backed by that
                    // same list.
                    String selectedDate = dates.get(position);

                    List<E3rafItem> viewedList = new ArrayList<>();
                    // Matching items come from the unsorted cached list, so they keep the order
                    // the server returned.
                    for (E3rafItem item : App.getE3rafHistoryObjects()) {
                        if (item.getPublishDate().equals(selectedDate)) {
                            viewedList.add(item);
                        }
                    }

                    App.setSelectedE3rafHistoryObjects(viewedList);

                    // The selection reaches the previous back-stack entry only through App.
                    getFragmentManager().popBackStack();

                }
            });
        }
    }

    public void backBtnAction() {
        Button btn = (Button) rootView.findViewById(R.id.btn_back);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The fragment is popped if it sits on the back stack. Otherwise the whole
                // activity is closed.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }

            }
        });
    }

    public void refreshBtnAction(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view needs focus to receive key events through the listener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on key release handles one press once. Returning true consumes back,
                // while other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {

                        case KeyEvent.KEYCODE_BACK:

                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                            } else {
                                getActivity().finish();
                            }
                            return true;
                    }

                }

                return false;
            }
        });


    }


}
