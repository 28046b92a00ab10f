/*
 * Shows a list of items taken from one of three sources: a preselected set held by App, a fresh
 * JSON array downloaded with Volley, or the cached copy in the local database. A download replaces
 * the whole cache. The cache is then read back, filtered with Utils.compareDate on publish and
 * remove dates, sorted newest first and bound to the list, and items published today are recorded
 * as read in the notification store. A long press on a row stores its position and shows a share
 * bar whose buttons copy, share or post that row's title and content; Facebook credentials are
 * kept in their own preferences file. Zoom actions resize the text of visible rows and save the
 * sizes in the "text_size" preferences, which both back paths reset to zero before leaving.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.adapters.E3rafAdapter;
import com.valrilin.app.model.E3rafDataSource;
import com.valrilin.app.model.E3rafNotificationDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.E3rafItem;
import com.valrilin.beans.E3rafNotificationItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class E3rafActivity extends Fragment {

    /**
     * The inflated layout; every findViewById in this fragment goes through it, so setContent must
     * run before init and before the button setup.
     */
    View rootView;

    /**
     * The "text_size" preferences and their editor, opened in onCreateView; the zoom and back
     * handlers write through ed, so they rely on onCreateView having run first.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;

    private LinearLayout shareLayout;
    private TextView titleTextView, contentTextView;

    /**
     * When true, both back paths first replace the container with a MainActivity that carries the
     * "noti" argument.
     */
    private boolean fromNotification = false;

    /**
     * e3rafList holds everything read from the database; viewdList is the list bound to the
     * adapter, and selectedItem indexes into it for every share action.
     */
    private List<E3rafItem> e3rafList, viewdList;
    private E3rafDataSource e3rafService;
    private ListView listView;
    /**
     * Row position set by a long press; it stays 0 until one happens, so a share before any long
     * press uses the first row.
     */
    private int selectedItem;
    private E3rafAdapter adapter;

    /**
     * Pixel sizes last applied by a zoom action, saved under the "title" and "content" keys.
     */
    private float titleTextSize, contentTextSize;

    private Facebook facebook;
    /**
     * Keys used inside FACEBOOK_PREFS for the access token and its expiry time.
     */
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    public static final String FACEBOOK_PREFS = "facebook-credentials";
    /**
     * Package whose signing certificates logKeyHashes hashes, looked up by this fixed name rather
     * than by the running context.
     */
    private static final String PACKAGE = "com.valrilin.alravik";
    private static final String[] PERMISSIONS = new String[]{"publish_actions"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        setContent(inflater, container);

        sp = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
        ed = sp.edit();

        init();

        // A preselected list from App is shown directly; it is still sorted and marked as read,
        // but no network or database read happens.
        if (App.getSelectedE3rafHistoryObjects() != null) {
            viewdList = App.getSelectedE3rafHistoryObjects();
            try {
                setContentValues(viewdList);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // When online, the server is tried first, and its error path falls back to the
            // database, so the cache is read either way.
            if (Utils.isConnectionOn(getActivity())) {
                getDataFromServer();
            } else {
                try {
                    getDataFromDataBase();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        copyButtonAction();
        facebookBtnAction();
        whatsappButtonAction();
        shareallButtonAction();

        backBtnAction();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu){
        // These three items are made visible and enabled every time the menu is prepared for this
        // fragment.
        menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
        menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
        menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);
    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.e3raf, container, false);
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        listView = (ListView) rootView.findViewById(R.id.id_e3raf_list);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v,
                                           int pos, long id) {

                shareLayout.setVisibility(View.VISIBLE);
                selectedItem = pos;
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        initFacebook();
    }

    /**
     * Works only on the rows currently attached to the ListView, since getChildCount counts
     * visible child views, not adapter items. Each row grows by one pixel from its own current
     * size; for example, a 42px title becomes 43px. The fields end up holding the last row's new
     * sizes, and those are what get saved. With no visible rows, the previously held values are
     * saved again.
     */
    public void zoomInButtonAction() {

        for (int i = 0; i < listView.getChildCount(); i++) {

            titleTextView = (TextView) listView.getChildAt(i).findViewById(
                    R.id.tv_title);
            contentTextView = (TextView) listView.getChildAt(i).findViewById(
                    R.id.tv_content);

            float x = titleTextView.getTextSize();
            float y = contentTextView.getTextSize();

            titleTextSize = x + 1f;
            contentTextSize = y + 1f;

            // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid
            // rescaling it by screen density.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

        }

        ed.putFloat("title", titleTextSize);
        ed.putFloat("content", contentTextSize);

        // commit writes synchronously, so the sizes are on disk before the method returns.
        ed.commit();
    }

    /**
     * Mirror of zoomInButtonAction: each visible row shrinks by one pixel, for example 43px back
     * to 42px, and the last row's sizes are saved.
     */
    public void zoomOutButtonAction() {

        for (int i = 0; i < listView.getChildCount(); i++) {

            titleTextView = (TextView) listView.getChildAt(i).findViewById(
                    R.id.tv_title);
            contentTextView = (TextView) listView.getChildAt(i).findViewById(
                    R.id.tv_content);

            float x = titleTextView.getTextSize();
            float y = contentTextView.getTextSize();


            float newTitleSize = x - 1f;
            float newContentSize = y - 1f;

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTitleSize);
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newContentSize);

            titleTextSize = newTitleSize;
            contentTextSize = newContentSize;

        }

        ed.putFloat("title", titleTextSize);
        ed.putFloat("content", contentTextSize);


        ed.commit();
    }

    private void getDataFromServer() {
        Log.e("Test", "on server");
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // If App's token is null or empty, it is first loaded from the "Session" preferences under
        // "auth_token", defaulting to an empty string; every branch then builds the same URL with
        // that token.
        String url;
        if (App.getUserAuth() != null) {
            if (App.getUserAuth().equals("")) {
                App.setUserAuth(getActivity().getSharedPreferences("Session", Context.MODE_PRIVATE).getString("auth_token", ""));
                url = "https://news-app.example/api/news_items?access_token=" + App.getUserAuth() + "&filter=1";
            } else {
                url = "https://news-app.example/api/news_items?access_token=" + App.getUserAuth() + "&filter=1";
            }
        } else {
            App.setUserAuth(getActivity().getSharedPreferences("Session", Context.MODE_PRIVATE).getString("auth_token", ""));
            url = "https://news-app.example/api/news_items?access_token=" + App.getUserAuth() + "&filter=1";
        }
        // The dialog cannot be cancelled, so it stays until the success or error callback hides
        // it.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
        pDialog.setCancelable(false);
        pDialog.show();

        // Request a JSON array response from the provided URL.
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Result handling
                try {
                    // The callback can arrive after the fragment has been detached, when
                    // getActivity would return null, so parsing and database work are skipped in
                    // that case.
                    if (isAdded()) {
                        parseAndFillData(response.toString());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Reached even when parsing throws ParseException, so the dialog never stays up
                // after a response.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling: fall back to the cached items
                pDialog.hide();
                // The same isAdded guard applies here, because the database fallback needs the
                // activity.
                try {
                    if (isAdded()) {
                        getDataFromDataBase();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Add the request to the RequestQueue.
        queue.add(req);
    }

    /**
     * Gson maps the JSON array onto E3rafItem[], which Arrays.asList wraps as a fixed-size list.
     */
    private void parseAndFillData(String data) throws ParseException {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // json string to java type
        List<E3rafItem> posts = Arrays.asList(gson.fromJson(data, E3rafItem[].class));
        enterDataToDataBase(posts);
    }

    /**
     * clearAll runs before the inserts, so the cache holds exactly the latest download; an empty
     * array empties it. The data is then read back, so freshly downloaded items go through the
     * same filter as cached ones.
     */
    private void enterDataToDataBase(List<E3rafItem> posts) throws ParseException {
        e3rafService = new E3rafDataSource(getActivity());
        e3rafService.open();
        e3rafService.clearAll();
        for (E3rafItem e3rafItem : posts) {
            e3rafService.insert(e3rafItem);
        }
        e3rafService.close();

        getDataFromDataBase();
    }

    private void getDataFromDataBase() throws ParseException {
        e3rafService = new E3rafDataSource(getActivity());
        e3rafService.open();
        e3rafList = e3rafService.selectAll();
        e3rafService.close();

        // An empty or null result leaves the current adapter untouched and only shows a toast
        // asking the user to check the connection.
        if (null != e3rafList && e3rafList.size() != 0) {

            viewdList = new ArrayList<E3rafItem>();

            // Keeps only the items that Utils.compareDate accepts for their publish and remove
            // dates.
            for (E3rafItem e3rafItem : e3rafList) {
                if (Utils.compareDate(e3rafItem.getPublishDate(), e3rafItem.getRemoveDate())) {
                    viewdList.add(e3rafItem);
                }
            }

            // If the filter rejects every item, the unfiltered list is shown, so a non-empty cache
            // always fills the list.
            if (viewdList.size() != 0) {
                setContentValues(viewdList);
            } else {
                setContentValues(e3rafList);
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG)
                    .show();

        }
    }

    private void setContentValues(List<E3rafItem> items) throws ParseException {
        // sort list of items according to publicationDate, newest first
        E3rafItem[] e3rafSorted = items.toArray(new E3rafItem[items.size()]);
        Arrays.sort(e3rafSorted, new Comparator<E3rafItem>() {
            public int compare(E3rafItem item1, E3rafItem item2) {
                return item2.getPublishDate()
                        .compareTo(item1.getPublishDate());
            }
        });

        // mark items published today as read
        E3rafNotificationDataSource notificationService = new E3rafNotificationDataSource(getActivity());
        notificationService.open();
        E3rafNotificationItem item = new E3rafNotificationItem();
        for (E3rafItem e3rafItem : e3rafSorted) {
            // For each item published today, the store is cleared and one read entry is inserted,
            // so after the loop it holds at most one row, the date of the last matching item. The
            // same item object is reused on every pass.
            if (compareDate(e3rafItem.getPublishDate())) {
                notificationService.clearAll();
                item.setDate(e3rafItem.getPublishDate());
                item.setRead(true);
                notificationService.insert(item);
            }
        }
        notificationService.close();

        // Copied into a new ArrayList, so the adapter's list does not share storage with the sort
        // array.
        viewdList = new ArrayList<E3rafItem>(Arrays.asList(e3rafSorted));
        adapter = new E3rafAdapter(getActivity(), viewdList);
        listView.setAdapter(adapter);
    }


    /**
     * Parses a yyyy-MM-dd string, formats it as dd/MM/yyyy and parses it again, and does the same
     * with the current time, so both become midnight of their calendar day in the default time
     * zone. The result is true only when the days match: today's date gives true, yesterday's
     * gives false. Input that does not parse throws ParseException.
     */
    public static boolean compareDate(String to) throws ParseException {

        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        String reformattedDate = myFormat.format(fromUser.parse(to));
        Date givenDate = myFormat.parse(reformattedDate);
        String today = myFormat.format(new Date());
        Date todayDate = myFormat.parse(today);

        return givenDate.compareTo(todayDate) == 0;

    }

    public void copyButtonAction() {

        ImageView copyButtonAction = (ImageView) rootView.findViewById(R.id.copyButtonAction);

        copyButtonAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copies the plain title and content, without the footer or the link.
                Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));

            }
        });

    }

    public void whatsappButtonAction() {

        ImageView whatsappButtonAction = (ImageView) rootView
                .findViewById(R.id.whatsappButtonAction);

        whatsappButtonAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sharing is attempted only when Utils reports a connection; the photo's path is
                // appended to the site host to form the image address.
                if (Utils.checkIfConnectionOn(getActivity())) {

                    Log.e("image", "http://news-app.example" + viewdList.get(selectedItem).getPhoto());

                    Utils.shareUsingWhatsApp(prepareStringToShare(true, true),
                            getActivity(), "http://news-app.example" + viewdList.get(selectedItem).getPhoto());
                }
            }
        });

    }

    public void shareallButtonAction() {

        ImageView shareallButtonAction = (ImageView) rootView
                .findViewById(R.id.shareallButtonAction);

        shareallButtonAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.checkIfConnectionOn(getActivity())) {
                    // Shares the text with footer and link, passing null as the third argument.
                    Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
                }
            }
        });

    }

    // builds the text of the selected item for sharing; empty on any failure
    private String prepareStringToShare(boolean addFooter, boolean addlink) {

        // Hiding the share bar is a side effect of every share path that builds text here. An
        // index outside viewdList, or a null list, falls into the catch and yields the empty
        // string. addlink has an effect only when addFooter is true.
        String s = "";

        try {
            shareLayout.setVisibility(View.GONE);
            s = viewdList.get(selectedItem).getTitle() + "\n"
                    + viewdList.get(selectedItem).getContent();

            if (addFooter) {
                s = Utils.makeItToShare(s, addlink);
            }

        } catch (Exception e) {
            s = "";
        }

        return s;
    }


    public void backBtnAction() {

        Button back = (Button) rootView.findViewById(R.id.btn_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both stored text sizes are reset to 0 when the user leaves.
                ed.putFloat("title", 0);
                ed.putFloat("content", 0);

                ed.commit();

                // Clearing App's preselected list means the next open of this fragment loads from
                // the server or the database instead.
                App.setSelectedE3rafHistoryObjects(null);

                if (fromNotification) {
                    MainActivity newFragment = new MainActivity();
                    Bundle args = new Bundle();
                    args.putBoolean("noti", true);
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                // Pops this fragment when there is a back stack entry; otherwise the whole
                // activity is finished.
                if ((getFragmentManager().getBackStackEntryCount() > 0)) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events,
        // including the hardware back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one press runs the steps once rather than on both
                // down and up. The steps repeat the back button's listener, and returning true
                // keeps the default back handling from also running.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener

                    ed.putFloat("title", 0);
                    ed.putFloat("content", 0);

                    ed.commit();

                    App.setSelectedE3rafHistoryObjects(null);

                    if (fromNotification) {
                        MainActivity newFragment = new MainActivity();
                        Bundle args = new Bundle();
                        args.putBoolean("noti", true);
                        newFragment.setArguments(args);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, newFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                    if ((getFragmentManager().getBackStackEntryCount() > 0)) {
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

    /**
     * Replaces the container with the history list and adds the change to the back stack, so
     * pressing back returns here.
     */
    public void refreshBtnAction() {
        FragmentTransaction trans = getFragmentManager()
                .beginTransaction();
        trans.replace(R.id.frame_container, new E3rafListHistoryActivity());
        trans.addToBackStack(null);
        trans.commit();
    }

    public void facebookBtnAction() {
        ImageView facebookBtnAction = (ImageView) rootView.findViewById(R.id.facebookBtnAction);
        facebookBtnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share bar is hidden before any login. A missing or expired session goes
                // through the login dialog, whose success then posts; a valid session posts
                // directly.
                if (Utils.checkIfConnectionOn(getActivity())) {

                    shareLayout.setVisibility(View.GONE);

                    if (!facebook.isSessionValid()) {
                        loginAndPostToWall();
                    } else {
                        postToWall();
                    }
                }
            }
        });
    }

    private void initFacebook() {
        logKeyHashes();
        // The client is built from the app id string resource and then given any saved token, so
        // an earlier login can be reused without a dialog.
        facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
        restoreCredentials(facebook);
    }

    /**
     * Stores the token and its expiry in FACEBOOK_PREFS; returns commit's result, which is false
     * if the write failed.
     */
    public boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = getActivity().getApplicationContext()
                .getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit(); // commits the edits
    }

    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext()
                .getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        // With nothing saved, the token is null and the expiry is 0, so the returned session check
        // reflects only what was restored.
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
    }

    // logs the Base64 SHA hash of each app signature
    public void logKeyHashes() {

        // Every failure, from an unknown package to a missing digest, is logged and swallowed, so
        // initFacebook always continues.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(PACKAGE,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    public void loginAndPostToWall() {
        // FORCE_DIALOG_AUTH makes login use the dialog, asking for PERMISSIONS, and the result is
        // delivered to LoginDialogListener.
        facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
                new LoginDialogListener());
    }

    class LoginDialogListener implements Facebook.DialogListener {
        /**
         * On success the new session is saved first, then the post is made; on failure or cancel
         * the user only sees a toast.
         */
        public void onComplete(Bundle values) {
            saveCredentials(facebook);

            postToWall();
        }

        public void onFacebookError(FacebookError error) {
            showToast("Authentication with Facebook failed!");
        }

        public void onError(DialogError error) {
            showToast("Authentication with Facebook failed!");
        }

        public void onCancel() {
            showToast("Authentication with Facebook cancelled!");
        }
    }

    /**
     * The text is built on the UI thread before the task starts, because prepareStringToShare also
     * changes the share bar's visibility.
     */
    public void postToWall() {

        // post on user's wall.
        new PostAsyncTask().execute(prepareStringToShare(true, true));

    }

    class PostAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... message) {
            // Runs off the main thread because the Facebook requests are blocking network calls;
            // any exception leaves the response null.
            Bundle parameters = new Bundle();
            parameters.putString("message", message[0]);
            String response = null;
            try {
                // me/feed is user wall
                facebook.request("me");
                response = facebook.request("me/feed", parameters, "POST");
                Log.d("Tests", "got response: " + response);
            } catch (Exception e) {
                // failure is reported in onPostExecute on the UI thread
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Skipped once the fragment is detached, because getResources and the toast need an
            // attached activity.
            if (!isAdded()) {
                return;
            }
            // A post counts as successful only when the response is non-null, non-empty and not
            // the text "false".
            if ((null != response) && !response.equals("") && !response.equals("false")) {
                showToast(getResources().getString(R.string.fb_share_done));
            } else {
                showToast(getResources().getString(R.string.fb_error));
            }
        }
    }

    public void showToast(String message) {
        // Every toast uses LENGTH_LONG and the fragment's current activity as its context.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


}
