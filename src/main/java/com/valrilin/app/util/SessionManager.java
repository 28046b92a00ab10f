package com.valrilin.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alravik.app.Home;

import java.util.HashMap;

/**
 * Reads and writes the login state in the "Session" preferences file. Instances share the file,
 * not the editor.
 */
public class SessionManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * The file is readable only by this app.
     */
    public static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String PREF_NAME = "Session";

    public static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_EMAIL = "email";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the instance's life, and any values put on it stay pending until
        // commit.
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String email, String auth_token){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing email and token in pref
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_AUTH_TOKEN, auth_token);
        // commit writes synchronously, and its boolean result is ignored here. The Home activity
        // is started even if the write failed.
        editor.commit();

        Intent i = new Intent(_context, Home.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // setFlags replaces the flags added above, so the intent carries only
        // FLAG_ACTIVITY_NEW_TASK. That flag lets startActivity succeed when _context is not an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting Home activity
        _context.startActivity(i);

    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Both values are null when createLoginSession has never stored them. Callers must handle
        // a map whose values are null.
        HashMap<String, String> user = new HashMap<String, String>();
        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        // auth token
        user.put(KEY_AUTH_TOKEN, pref.getString(KEY_AUTH_TOKEN, null));
        return user;
    }



    /**
     * Get Login State
     * */
    public boolean isLoggedIn(){
        // Returns false until createLoginSession has committed. No method shown here resets the
        // flag to false.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
