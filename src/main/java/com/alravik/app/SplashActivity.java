/*
 * Shows a splash video chosen by screen size and density, then opens Home or
 * AuthenticationActivity when playback completes, based on the IsLoggedIn flag in the Session
 * preferences. Before playback, onCreate runs a one-time preference change on version code 7,
 * restores the auth token into App, initializes RequestManager and prepares the local database
 * through TestAdapter. When App has no push notification id yet, it checks Google Play Services
 * and registers with GCM in an AsyncTask. That task stores the id in App and posts it, with the
 * auth token, to the backend. Registration runs alongside the video, so navigation does not wait
 * for it.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.VideoView;

import com.valrilin.app.util.Utils;
import com.valrilin.restclient.AlravikRestClient;
import com.valrilin.volley.RequestManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity
{

    // GCM sender id
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private VideoView videoView;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Public and static, so it can be reached without a SplashActivity instance; each onCreate
     * replaces it with a new TestAdapter.
     */
    public static TestAdapter splash_mDbHelper;

    private GoogleCloudMessaging gcm;
    /**
     * Latest registration id, written by RegisterClass on its background thread and left unchanged
     * when register throws.
     */
    private String regid;
    
    @Override
    @SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Crashlytics is started before the rest of setup, so crashes later in onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());
        //on version 7, set etamen_status once on the first run
        try {
            int versionCode = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
            // Runs only when the installed version code is exactly 7; my_first_time in
            // AlravikPrefs reads true when absent, so the block runs once. etamen_status is
            // committed before the flag is cleared.
            if (versionCode == 7)
            {
                SharedPreferences settings = this.getSharedPreferences("AlravikPrefs", MODE_PRIVATE);
                if (settings.getBoolean("my_first_time", true))
                {
                    SharedPreferences.Editor edit = this.getSharedPreferences("etamen_status", MODE_PRIVATE).edit();
                    edit.putBoolean("etamen_status", true);
                    edit.commit();
                    settings.edit().putBoolean("my_first_time", false).commit();;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.splash);

		//back English
		Utils.change_setting_english(SplashActivity.this);

        App.setSession("text");
        RequestManager.init(this);

        //init userAuth
        if(App.userAuth==null||App.userAuth.equals("")) {
            // App has no token yet, so it is loaded from the Session preferences; a missing key
            // gives an empty string, not null.
            SharedPreferences sharedPreferences = getSharedPreferences("Session", MODE_PRIVATE);
            App.setUserAuth(sharedPreferences.getString("auth_token", ""));
        }else{
			// A token already held by App is passed back through setUserAuth unchanged.
			App.setUserAuth(App.userAuth);
		}
        
        videoView = (VideoView) findViewById(R.id.vv_splash);

        // Navigation waits for the end of the video rather than a timer.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // IsLoggedIn picks the target; for a logged-in user the token is reloaded into App
                // before Home starts, and finish() removes the splash from the back stack in both
                // branches.
                SharedPreferences pref = getSharedPreferences("Session", MODE_PRIVATE);
                if (pref.getBoolean("IsLoggedIn", false)) {
                    App.setUserAuth(pref.getString("auth_token", ""));
                    startActivity(new Intent(SplashActivity.this, Home.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, AuthenticationActivity.class));
                    finish();
                }

            }
        });

        splash_mDbHelper = new TestAdapter(SplashActivity.this);
        try
        {
            splash_mDbHelper.createDatabase();
        } catch (Exception e)
        {
        }

        String strVideoURL = "android.resource://" + getPackageName() + "/";

        // Cases 3, 4 and default all pick video_1; for example a normal-size screen at density 1.5
        // gives 3, so video_1 plays.
        switch (getProperVideo())
        {
        case 0:
            strVideoURL += R.raw.video_3;
            break;
        case 1:
            strVideoURL += R.raw.video_2;
            break;
        case 2:
            strVideoURL += R.raw.video_5;
            break;
        case 3:
            strVideoURL += R.raw.video_1;
            break;
        case 4:
            strVideoURL += R.raw.video_1;
            break;

        default:
            strVideoURL += R.raw.video_1;
            break;
        }
        Uri video = Uri.parse(strVideoURL);
        videoView.setVideoURI(video);
        videoView.start();



        // Registration happens only while App has no push notification id, and only after
        // checkPlayServices passes; the AsyncTask then runs in parallel with the video.
        if(App.getPushNotificationId()==null) {
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(this);
                registerInBackground();
            } else {
                Log.e("Test", "No valid Google Play Services APK found.");
            }
        }

    }

    /**
     * Returns true only on SUCCESS; a user-recoverable error also shows the resolution dialog, any
     * other error is only logged, and both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e("Test", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void registerInBackground()
    {
        new RegisterClass().execute();
    }

    /**
     * Calls gcm.register off the main thread because it blocks on network I/O; onPostExecute then
     * receives the id on the UI thread.
     */
    class RegisterClass extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // gcm is normally set in onCreate before execute(), so this only covers a null
                // instance.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                }
                regid = gcm.register(SENDER_ID);
            } catch (IOException ex) {
            }
            // After an IOException regid keeps its earlier value, null on a first attempt, and
            // that value is still returned.
            return regid;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            super.onPostExecute(msg);
            // Once a non-null id is stored here, later onCreate calls skip registration.
            App.setPushNotificationId(msg);
            try {
                sendRegistrationIdToBackend(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the current auth token and the GCM id as access_token and device_token to
     * /update_device_token; both handlers only call super, so the response is not read.
     */
    private void sendRegistrationIdToBackend(String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", App.getUserAuth());
        jsonObject.put("device_token", id);

        AlravikRestClient client = new AlravikRestClient(this);
        client.post("/update_device_token", jsonObject, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        videoView.stopPlayback();
        finish();
    }

    private int getProperVideo()
    {
        // Starts at 4, which a normal-size screen with density below 1.0 also returns, mapping to
        // video_1 in onCreate.
        int screenType = 4;
        // The mask keeps only the size bits of screenLayout: small, normal, large, xlarge or
        // undefined.
        int size = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            screenType = 0;
        } else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // Only normal-size screens branch on density: 2.0 and above give 4, 1.5 up to 2.0
            // gives 3, 1.0 up to 1.5 gives 1, so density 1.0 selects video_2.
            float density = getResources().getDisplayMetrics().density;
            if (density >= 4.0)
            {
                screenType = 4;
            } else if (density >= 3.0 && density < 4.0)
            {
                screenType = 4;
            } else if (density >= 2.0)
            {
                screenType = 4;
            } else if (density >= 1.5 && density < 2.0)
            {
                screenType = 3;
            } else if (density >= 1.0 && density < 1.5)
            {
                screenType = 1;
            }

        } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            screenType = 2;
        } else
        {
            // Any other size, such as xlarge, gives 3.
            screenType = 3;
        }
        return screenType;
    }

    /**
     * Writes felling_id as 0 in the default preferences only when the key is absent, so an
     * existing value is kept.
     */
    private void Initialze_Registry()
    {
        settings = PreferenceManager
                .getDefaultSharedPreferences(SplashActivity.this);
        editor = settings.edit();
        if (!settings.contains("felling_id"))
        {
            editor.putInt("felling_id", 0);
            editor.commit();
        }
    }
}
