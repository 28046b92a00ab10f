/*
 * Shows one text item with a title and body and offers copy, share, Facebook-post and
 * audio-playback actions on it. When a connection is up it fetches the item list as JSON, parses
 * it with Gson, and replaces the local table with it; offline it uses what the table already
 * holds. A successful fetch ends by reading back from the table, so both paths pick the shown item
 * by the same date rule in getDataFromDataBase. The chosen item lives in eshba3BknestakItem, which
 * the share builders, the audio button and onResume all read. Audio first resolves the item's URL
 * to a stream URL, caches it in soundStreamUrl, then prepares one MediaPlayer asynchronously and
 * reuses it for pause and resume.
 */
package com.alravik.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.app.model.Eshba3BknestakDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Eshba3BknestakItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player's prepared and completion listener, so onPrepared and
 * onCompletion act on the single mMediaPlayer field.
 */
public class BknestakActivity extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Name of the private preferences file that saveCredentials writes and restoreCredentials
     * reads; TOKEN and EXPIRES are its two keys.
     */
    public static final String FACEBOOK_PREFS = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    /**
     * Permission set requested by the forced login dialog in loginAndPostToWall.
     */
    private static final String[] PERMISSIONS = new String[]{"publish_actions"};
    /**
     * Package whose signing certificates logKeyHashes looks up; a name that is not installed ends
     * in the NameNotFoundException branch.
     */
    private static final String PACKAGE = "com.valrilin.alravik";
    private Eshba3BknestakDataSource bknestkService;
    private int screenSize;
    private TextView titleTextView, contentTextView;
    View rootView;
    private LinearLayout shareLayout;
    /**
     * The item on screen. It is null until a load or onResume picks one, and the share, copy and
     * audio actions read it at click time.
     */
    private Eshba3BknestakItem eshba3BknestakItem;
    private ImageView urlImageView;
    /**
     * Created lazily by playSound. Only the back button stops and releases it and sets it back to
     * null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Resolved stream address. It is null until getSoundStreamUrl succeeds, and that null check
     * decides whether the audio button resolves first or only toggles playback.
     */
    private String soundStreamUrl;
    private Facebook facebook;
    private List<Eshba3BknestakItem> eshba3BknestakList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps only the size bits of screenLayout, such as small, normal, large or xlarge.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        setContent(inflater, container);
        // init must follow setContent because it looks its views up in rootView.
        init();
        // Online, the table is refreshed from the server first and then read. Offline, whatever
        // the table already holds is shown.
        if (Utils.isConnectionOn(getActivity())) {
            getDataFromServer();
        } else {
            try {
                getDataFromDataBase();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The listeners read the current item only when clicked, so they can be wired before the
        // asynchronous load has finished.
        copyButtonAction();
        facebookBtnAction();
        whatsappButtonAction();
        shareallButtonAction();
        goToUrlButtonAction();
        backBtnAction();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the zoom-in and zoom-out items of the menu visible and enabled while this fragment
        // builds the menu.
        menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
        menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);
    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {
        Utils.getDisplayMetrics(getActivity());
        // Inflates without attaching; the fragment manager adds rootView to the container itself.
        rootView = inflater.inflate(R.layout.bekenystak, container, false);

    }

    private void init() {
        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_header);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        urlImageView = (ImageView) rootView.findViewById(R.id.iv_song);
        contentTextView = (TextView) rootView.findViewById(R.id.tv_content);
        // A long press reveals the share bar. prepareStringToShare and the Facebook button hide it
        // again.
        contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                shareLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // Restores any saved Facebook session now, so the Facebook button can choose between
        // logging in and posting directly.
        initFacebook();
    }

    /**
     * Scales the title and content text views together through Utils.
     */
    public void zoomInButtonAction() {
        Utils.zoomIn(titleTextView, contentTextView);
    }

    public void zoomOutButtonAction() {
        Utils.zoomOut(titleTextView, contentTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An item stored in App replaces the one chosen by date. It is applied again each time the
        // fragment resumes.
        if (App.getSelectedBknestakItem() != null) {
            this.eshba3BknestakItem = App.getSelectedBknestakItem();
            setContentValues(eshba3BknestakItem);
        }
    }

    private void getDataFromServer() {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The user's access token from App is appended as a query parameter.
        String url = "https://rituals-api.example/api/rituals?access_token="+App.getUserAuth()+"&filter=1";

        // This non-cancelable dialog blocks the screen until either the success or the error
        // listener hides it.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.setMessage(getResources().getString(R.string.loading_wait_msg));
        pDialog.show();

        // Volley delivers both listeners on the main thread, so they may set views and show toasts
        // directly.
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A screen the user has already left fills nothing.
                try {
                    if (isAdded())
                        parseAndFillData(response.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The dialog is hidden even when the fragment is detached or parsing throws.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (!isAdded())
                    return;
                try {
                    // A failed request falls back to the cached table, as when the app starts
                    // offline.
                    getDataFromDataBase();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // A new request queue is created on every call.
        queue.add(req);

    }

    private void parseAndFillData(String data) throws ParseException {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // Gson maps the JSON array onto an item array, and Arrays.asList wraps it. An empty array
        // still clears the table below, which then ends in the check-connection toast.
        List<Eshba3BknestakItem> posts = Arrays.asList(gson.fromJson(data, Eshba3BknestakItem[].class));
        enterDataToDataBase(posts);
    }

    private void enterDataToDataBase(List<Eshba3BknestakItem> posts) throws ParseException {
        bknestkService = new Eshba3BknestakDataSource(getActivity());
        bknestkService.open();
        // Clearing first makes the table a copy of the latest server list rather than a merge with
        // older rows.
        bknestkService.clearAll();
        for (Eshba3BknestakItem eshba3BknestakItem : posts) {
            bknestkService.insert(eshba3BknestakItem);
        }
        bknestkService.close();
        // Reading back from the table makes the online path use the same selection rule as the
        // offline one.
        getDataFromDataBase();
    }

    private void getDataFromDataBase() throws ParseException {
        bknestkService = new Eshba3BknestakDataSource(getActivity());
        bknestkService.open();

        // Wraps the array returned by selectAll in a modifiable list that is kept in
        // eshba3BknestakList.
        eshba3BknestakList = new ArrayList<Eshba3BknestakItem>(Arrays.asList(bknestkService.selectAll()));
        bknestkService.close();
        // Show the first item whose publish window covers today, otherwise fall back to the last one
        if (eshba3BknestakList != null && eshba3BknestakList.size() != 0) {
            for (Eshba3BknestakItem eshba3BknestakItem : eshba3BknestakList) {
                // Utils.compareDate judges from the publish and remove dates whether the item is
                // current. The first match in table order wins, and the loop stops there.
                if (Utils.compareDate(eshba3BknestakItem.getPublishDate(), eshba3BknestakItem.getRemoveDate())) {
                    this.eshba3BknestakItem = eshba3BknestakItem;
                    setContentValues(this.eshba3BknestakItem);
                    break;
                }
            }
        } else {
            // An empty table shows the check-connection toast.
            showToast(getResources().getString(R.string.check_internet_connection));
        }
        // Fallback when no item is set. For example, with three rows and none current, the third
        // row is shown. An item already set by an earlier load or by onResume also prevents this
        // fallback.
        if (this.eshba3BknestakItem == null && eshba3BknestakList != null && eshba3BknestakList.size() != 0) {
            if (eshba3BknestakList.get(eshba3BknestakList.size() - 1) != null) {
                this.eshba3BknestakItem = eshba3BknestakList.get(eshba3BknestakList.size() - 1);
                setContentValues(this.eshba3BknestakItem);
            } else {
                showToast(getResources().getString(R.string.check_internet_connection));
            }
        }
    }

    /**
     * A null item leaves the views unchanged. Any exception while setting the text is printed and
     * not rethrown.
     */
    private void setContentValues(Eshba3BknestakItem eshba3BknestakItem) {
        try {
            if (eshba3BknestakItem != null) {
                this.titleTextView.setText(eshba3BknestakItem.getTitle());
                this.contentTextView.setText(eshba3BknestakItem.getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyButtonAction() {
        // Copies title, body and URL without the share footer.
        ImageView copyButton = (ImageView) rootView.findViewById(R.id.copyButtonAction);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(getActivity(), prepareStringToShare(false, false));
            }
        });
    }

    public void whatsappButtonAction() {
        ImageView whatsappButton = (ImageView) rootView.findViewById(R.id.whatsappButtonAction);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only when Utils reports a connection.
                if (Utils.checkIfConnectionOn(getActivity())) {
                    // Both flags set means the footer from Utils.makeItToShare is added, with the
                    // link option passed through.
                    Utils.shareUsingWhatsApp(prepareStringToShare(true, true), getActivity(), null);
                }
            }
        });
    }

    public void shareallButtonAction() {
        ImageView shareallButton = (ImageView) rootView.findViewById(R.id.shareallButtonAction);

        shareallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkIfConnectionOn(getActivity())) {
                    Utils.shareAll(prepareStringToShare(true, true), getActivity(), null);
                }
            }
        });
    }

    /**
     * Joins the title, a newline, the body with the URL directly after it, and a newline. For
     * example, title A, body B and URL u give "A\nBu\n". Each call also hides the share bar. With
     * no item loaded the dereference throws, and the result is an empty string.
     */
    private String prepareStringToShare(boolean addFooter, boolean addlink) {
        String message = "";
        try {
            shareLayout.setVisibility(View.GONE);
            message = eshba3BknestakItem.getTitle() + "\n" + eshba3BknestakItem.getBody() + eshba3BknestakItem.getUrl() + "\n";
            if (addFooter) {
                message = Utils.makeItToShare(message, addlink);
            }
            return message;
        } catch (Exception e) {
            message = "";
        }
        return message;
    }

    public void goToUrlButtonAction() {
        // The song image itself is the play button; urlImageView refers to the same view id.
        ImageView urlButton = (ImageView) rootView.findViewById(R.id.iv_song);
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a stream URL is known, each press toggles between pause and play on the
                // existing player.
                if (soundStreamUrl != null) {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        setplayImage(false);
                    } else {
                        setPauseImage();
                        playSound();
                    }
                } else {
                    // With no item loaded (offline with an empty table) there is nothing to play.
                    if (eshba3BknestakItem == null) {
                        return;
                    }
                    // On the first press the item's URL is resolved and the pause icon is shown
                    // early. Clicks are disabled until onPrepared enables them again, so repeated
                    // taps cannot start a second resolve.
                    getSoundStreamUrl(eshba3BknestakItem.getUrl());
                    setPauseImage();
                    urlImageView.setClickable(false);
                }
            }
        });
    }

    private void setPauseImage() {
        urlImageView.setImageResource(R.drawable.music_pause);
    }

    /**
     * setAlpha with a float needs API 11, hence the annotation. The dimmed state marks a failed
     * resolve.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setplayImage(boolean dimmed) {
        urlImageView.setImageResource(R.drawable.music);
        if (dimmed) {
            urlImageView.setAlpha(0.7f);
        }

    }

    /**
     * Sends the item's page URL, with the client_id string resource, to the resolve endpoint and
     * expects a JSON object carrying stream_url.
     */
    private void getSoundStreamUrl(String url) {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String serviceIdUrl1 = "https://api.soundcloud.com/resolve.json?url=";
        String serviceIdUrl2 = "&client_id=" + getResources().getString(R.string.client_id);
        String fullUrl = serviceIdUrl1 + url + serviceIdUrl2;

        JsonObjectRequest req = new JsonObjectRequest(fullUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A screen the user has already left plays nothing.
                if (!isAdded())
                    return;
                try {
                    soundStreamUrl = response.getString("stream_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without stream_url fails as a failed resolve does.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.sound), Toast.LENGTH_LONG).show();
                    setplayImage(true);
                    return;
                }
                // If the player is already playing, the reply acts as a pause. Otherwise playback
                // starts, the same toggle the button uses.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    setplayImage(false);
                } else {
                    setPauseImage();
                    playSound();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                Toast.makeText(getActivity(), getActivity().getString(R.string.sound), Toast.LENGTH_LONG).show();
                setplayImage(true);
            }
        });

        queue.add(req);
    }

    /**
     * A player that already exists is resumed with start. The first call builds one and prepares
     * it. The client id is added with & when the stream URL contains secret_token and with ?
     * otherwise, so a plain stream URL becomes stream URL + "?client_id=" + id.
     */
    private void playSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        } else {
            mMediaPlayer = new MediaPlayer();
            String streamUrl;
            if (soundStreamUrl.contains("secret_token")) {
                streamUrl = soundStreamUrl + "&client_id=" + getResources().getString(R.string.client_id);
            } else {
                streamUrl = soundStreamUrl + "?client_id=" + getResources().getString(R.string.client_id);
            }
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(this);
            try {

                // A failure to set the source is printed and not rethrown.
                mMediaPlayer.setDataSource(streamUrl);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Prepares off the main thread so buffering does not block the UI; onPrepared then
            // starts playback.
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Uses the field rather than mp. They are the same player, because only playSound
        // registers this listener.
        mMediaPlayer.start();
        // Enables the button that was disabled on the first press while the URL was being
        // resolved.
        urlImageView.setClickable(true);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so that the next press replays the same player from the start.
        mMediaPlayer.seekTo(0);
        setplayImage(false);
    }

    public void backBtnAction() {
        Button btnBack = (Button) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls App.setSelectedEsma3Item with null before leaving.
                App.setSelectedEsma3Item(null);
                // The player is stopped and released only here. Other ways of leaving the screen
                // only pause it in onPause.
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                // Pops this fragment when the back stack has entries; otherwise the hosting
                // activity is finished.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses on fragment pause but keeps the player, so that a later press resumes from the
        // same position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setplayImage(false);
        }
    }


    public void refreshBtnAction(View v) {
    }

    public void facebookBtnAction() {
        ImageView facebookButton = (ImageView) rootView.findViewById(R.id.facebookBtnAction);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkIfConnectionOn(getActivity())) {
                    shareLayout.setVisibility(View.GONE);
                    // Without a valid session the login dialog runs first, and its listener posts
                    // on success. Otherwise the post goes out directly.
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
        // Credentials saved earlier are applied to the new instance at once.
        facebook = new Facebook(getResources().getString(R.string
                .facebook_app_id_new));
        restoreCredentials(facebook);
    }

    /**
     * Stores the current token and expiry. commit writes synchronously and returns whether the
     * write succeeded.
     */
    public boolean saveCredentials(Facebook facebook) {
        android.content.SharedPreferences.Editor editor = getActivity().getApplicationContext()
                .getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }

    /**
     * Missing values give a null token and an expiry of 0. Returns whether the restored session is
     * valid.
     */
    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext()
                .getSharedPreferences(FACEBOOK_PREFS, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
    }

    // Logs the Base64 SHA hash of each signing certificate of the app package
    public void logKeyHashes() {
        // Every failure is only logged, so initFacebook continues either way.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo
                    (PACKAGE, PackageManager.GET_SIGNATURES);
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

    /**
     * Posts the message in params[0] to the user's feed off the main thread, then reports the
     * outcome back on the main thread.
     */
    class PostAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String graphPath = "me/feed";
            Bundle parameters = new Bundle();
            parameters.putString("message", params[0]);
            String response = null;
            try {
                String graphSearchPath = "me";
                // A plain request for me runs before the post, and its reply is discarded.
                facebook.request(graphSearchPath);
                // Gives the raw response text, or null when either request throws.
                response = facebook.request(graphPath, parameters, "POST");
                Log.d("Tests", "got response: " + response);


            } catch (Exception e) {
                // Toasts need the UI thread: onProgressUpdate shows it.
                publishProgress();
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Skips the toast once the fragment is detached, because getActivity then returns
            // null.
            if (isAdded())
                Utils.showToast(getActivity(), "failed to post to wall!");
        }

        @Override
        protected void onPostExecute(String result) {
            // A null, empty or "false" reply counts as a failure. A thrown request therefore shows
            // fb_error after the earlier failure toast.
            if (result == null || result.equals("") ||
                    result.equals("false")) {
                Utils.showToast(getActivity(), getResources().getString
                        (R.string.fb_error));
            } else {
                Utils.showToast(getActivity(), getResources().getString
                        (R.string.fb_share_done));
            }
        }
    }

    /**
     * Receives the result of the login dialog. On success it saves the new token and posts; every
     * other outcome only shows a toast.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            saveCredentials(facebook);
            postToWall();
        }

        @Override
        public void onFacebookError(FacebookError e) {

            Utils.showToast(getActivity(), "Authentication with Facebook failed!");
        }

        @Override
        public void onError(DialogError e) {
            Utils.showToast(getActivity(), "Authentication with Facebook failed!");

        }

        @Override
        public void onCancel() {
            Utils.showToast(getActivity(), "Authentication with Facebook cancelled!");
        }
    }

    public void loginAndPostToWall() {
        // Requests the publish permission with the forced-dialog option. On completion the
        // listener saves the credentials and posts.
        facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
                new LoginDialogListener());

    }

    /**
     * The message, with footer and link, is built on the main thread before the task starts.
     */
    public void postToWall() {
        (new PostAsyncTask()).execute(prepareStringToShare(true, true));
    }

    /**
     * Shows a long toast on the hosting activity.
     */
    public void showToast(String message) {
        Toast.makeText(getActivity(), message,
                Toast.LENGTH_LONG).show();
    }


}
