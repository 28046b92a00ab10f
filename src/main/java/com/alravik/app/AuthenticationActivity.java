/*
 * Login screen offering email-and-password sign-in, a forgotten-password request and sign-in
 * through Facebook. The password path validates both fields and posts them to "/users/sign_in"
 * with fb_flag 0. When the response has "success" true, it stores the auth token in App and passes
 * an AuthenticationResponse to Authenticate, which opens the SessionManager session and closes the
 * screen. The Facebook path authorises, saves the token, fetches the profile email on a background
 * task, then posts that email to the same endpoint with fb_flag 1. The shared isValid field is
 * written by Validate or ValidateEmail immediately before it is read.
 */
package com.alravik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilin.app.util.SessionManager;
import com.valrilin.app.util.Utils;
import com.valrilin.app.util.Validation;
import com.valrilin.restclient.AlravikRestClient;
import com.valrilin.restclient.response.AuthenticationResponse;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends Activity {

	/**
	 * Created in onCreate and read in onResume, which Android runs after onCreate, so it is set
	 * there.
	 */
	private SessionManager sessionManager;
	private TextView registerTextView;
	private Button loginButton;
	private EditText emailEditText;
	private EditText passwordEditText;
	private int screenSize;

	/**
	 * Holds the result of the latest Validate or ValidateEmail call. Each resets it to true first,
	 * so a false left by an earlier attempt cannot block a later one.
	 */
	private boolean isValid;
	private Facebook facebook;
	/**
	 * Preference keys inside FACEBOOK_PREFS for the saved token and its expiry time.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	public static final String FACEBOOK_PREFS = "facebook-credentials";
	private static final String PACKAGE = "com.valrilin.alravik";
	private static final String[] PERMISSIONS = { "publish_actions", "email", "user_photos" };
	/**
	 * Written by GetProfileAsyncTask on its background thread, then read by onPostExecute and
	 * loginFb on the UI thread.
	 */
	String mUserEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView in setContent, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask keeps only the screen-size bits of screenLayout, leaving one of the
		// Configuration.SCREENLAYOUT_SIZE_* values.
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		setContent();
		initFacebook();

		sessionManager = new SessionManager(this);
		registerTextView = (TextView) findViewById(R.id.newUser);
		loginButton = (Button) findViewById(R.id.loginbtn);
		emailEditText = (EditText) findViewById(R.id.email);
		passwordEditText = (EditText) findViewById(R.id.pword);

		registerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AuthenticationActivity.this, RegistrationActivity.class);
				startActivity(intent);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ValidateAndLogin();
			}
		});

	}

	private void setContent() {
		setContentView(R.layout.activity_authentication);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a login session already exists when the screen comes to the front, the screen closes
		// instead of showing the form.
		if (sessionManager.isLoggedIn()){
            finish();
        }

	}

	private void ValidateAndLogin() {
		// login runs only when both fields pass. A JSONException from building the request is only
		// printed.
		Validate();
		if (isValid) {
			try {
				login();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void login() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("email", emailEditText.getText().toString());
		params.put("password", passwordEditText.getText().toString());
		// fb_flag 0 marks a password login, whereas loginFb sends 1 with an empty password.
		params.put("fb_flag", 0);

		AlravikRestClient client = new AlravikRestClient(this);
		client.post("/users/sign_in", params, new JsonHttpResponseHandler() {
			// Each request gets its own dialog: onStart shows it, and whichever of onSuccess or
			// onFailure runs dismisses it.
			private final ProgressDialog dialog = new ProgressDialog(AuthenticationActivity.this);

			@Override
			public void onStart() {
				super.onStart();
				dialog.setMessage(getResources().getText(R.string.registration_wait_msg));
				dialog.show();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (dialog.isShowing())
					dialog.dismiss();

				// The message check and the success check sit in separate try blocks. A response
				// without "message" throws here, the exception is ignored, and the success check
				// below still runs, so {"success":true,"email":…,"auth_token":…} goes straight to
				// Authenticate.
				try {
					if (response.getString("message").equals("User does not exist")) {
						Utils.showToast(AuthenticationActivity.this, "User does not exist");
						Intent intent = new Intent(AuthenticationActivity.this, RegistrationActivity.class);
						// Opens RegistrationActivity with the typed email, the typed password and
						// fb_flag 0 as extras.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("email", emailEditText.getText().toString());
						intent.putExtra("fb_flag", 0);
						intent.putExtra("pass", passwordEditText.getText().toString());
						startActivity(intent);

					} else if (response.getString("message").equals("Error with your login or password")) {
						Utils.showToast(AuthenticationActivity.this, "Error with your login or password");
					}
				} catch (JSONException e) {
				}

				try {
					if (response.getBoolean("success")) {
						AuthenticationResponse auth = new AuthenticationResponse();
						auth.setIsAuthenticated(response.getBoolean("success"));
						// If "email" or "auth_token" is missing, the call throws before
						// Authenticate and the exception is ignored, so no session is created.
						auth.setEmail(response.getString("email"));
						auth.setAuthToken(response.getString("auth_token"));
						App.setUserAuth(response.getString("auth_token"));

						Authenticate(auth);
					}
				} catch (JSONException e) {
				}

			}

			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Every failed request shows the same fetch-error string, whatever the status code
				// or body.
				Utils.showToast(AuthenticationActivity.this,
						AuthenticationActivity.this.getResources().getString(R.string.fetch_messages_error));
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	private void Validate() {
		isValid = true;

		// Both checks always run, so an empty password and a bad email both go through Validation,
		// and isValid ends false.
		if (!Validation.hasText(passwordEditText,
				getResources().getString(R.string.submit_valid_password))) {
			isValid = false;
		}

		if (!Validation.isEmailAddress(emailEditText, true)) {
			isValid = false;
		}
	}

	private void Authenticate(AuthenticationResponse auth) {

		if (auth.IsAuthenticated()) {
			// Stores email and token in the SessionManager, whose isLoggedIn check in onResume
			// then closes this screen on later visits.
			sessionManager.createLoginSession(auth.getEmail(), auth.getAuthToken());
			finish();
			Utils.showToast(AuthenticationActivity.this,
					getResources().getString(R.string.login_success));
		} else
			Utils.showToast(AuthenticationActivity.this,
					getResources().getString(R.string.login_error));

	}

	public void forgotPasswordButtonAction(View v) {
		// Only the email field is checked, and the request is sent only when Utils.isConnectionOn
		// reports a connection.
		ValidateEmail();
		if (isValid) {
			if (Utils.isConnectionOn(this))
				try {
					forgetPasswordProcess();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			else
				Utils.showToast(this,
						this.getResources().getString(R.string.check_internet_connection));

		}

	}

	private void forgetPasswordProcess() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("email", emailEditText.getText().toString());
		AlravikRestClient client = new AlravikRestClient(this);
		client.post("/user/password", params, new JsonHttpResponseHandler() {
			private final ProgressDialog dialog = new ProgressDialog(AuthenticationActivity.this);

			@Override
			public void onStart() {
				super.onStart();
				dialog.setMessage(getResources().getText(R.string.please_wait));
				dialog.show();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is dismissed after this try block, so it closes even when "success"
				// or "message" is missing.
				try {
					if (response.getBoolean("success"))
						Utils.showToast(
								AuthenticationActivity.this,
								AuthenticationActivity.this.getResources().getString(
										R.string.forgot_success));
					else
					Utils.showToast(AuthenticationActivity.this, response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog.isShowing())
					dialog.dismiss();
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// no response body, e.g. when the network is unreachable
				if (errorResponse != null) {
					try {
						if (errorResponse.getBoolean("success"))
							Utils.showToast(
									AuthenticationActivity.this,
									AuthenticationActivity.this.getResources().getString(
											R.string.forgot_success));
						else
							Utils.showToast(AuthenticationActivity.this,
									errorResponse.getString("message"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
			};
		});

	}

	private void ValidateEmail() {
		isValid = true;

		if (!Validation.isEmailAddress(emailEditText, true)) {
			isValid = false;
		}
	}

	public void backBtnAction(View v) {
		finish();
	}

	public void facebookButtonAction(View v) {
		if (Utils.checkIfConnectionOn(this)) {
			// A tap does nothing when there is no connection, or when the session restored in
			// initFacebook is still valid.
			if(!facebook.isSessionValid())
			loginWithFacebook();
		}
	}

	private void initFacebook() {
		logKeyHashes();
		// The app id comes from resources, and restoreCredentials then loads any token saved by an
		// earlier Facebook login.
		facebook = new Facebook(getResources().getString(R.string.facebook_app_id_new));
		restoreCredentials(facebook);

	}

	/**
	 * Keeps the facebook auth credentials in the shared preferences.
	 */

	public boolean saveCredentials(Facebook facebook) {
		Editor editor = getApplicationContext()
				.getSharedPreferences(FACEBOOK_PREFS, MODE_PRIVATE).edit();
		// Token and expiry go to the app's private FACEBOOK_PREFS file, and commit writes them
		// synchronously and returns whether the write succeeded.
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
				FACEBOOK_PREFS, MODE_PRIVATE);
		// When nothing is saved, the token is null and the expiry 0, so isSessionValid reports
		// false and the next Facebook tap starts authorisation.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public void logKeyHashes() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					PACKAGE,
					PackageManager.GET_SIGNATURES);
			// For each signing certificate of the package named by PACKAGE, the "SHA" (SHA-1)
			// digest is Base64-encoded and logged. Every failure is logged and swallowed, so this
			// cannot stop onCreate.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("RS", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		}
		catch (NameNotFoundException e) {
			Log.e("name not found", e.toString());
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		}
		catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}

	public void loginWithFacebook() {

		// FORCE_DIALOG_AUTH asks the SDK for dialog-based login, and LoginDialogListener receives
		// the outcome.
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());

	}

	public void getProfileInformation() {
		new GetProfileAsyncTask().execute();
	}

	class LoginDialogListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is saved before the profile request, so it is kept even if the later
			// sign-in fails.
			saveCredentials(facebook);
			getProfileInformation();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Utils.showToast(AuthenticationActivity.this,
					"Authentication with Facebook failed!");
		}

		@Override
		public void onError(DialogError e) {
			Utils.showToast(AuthenticationActivity.this,
					"Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			Utils.showToast(AuthenticationActivity.this,
					"Authentication with Facebook cancelled!");
		}

	}

	class GetProfileAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			try {
				Bundle parameters = new Bundle();
				// Requests only the email field of the "me" profile.
				parameters.putString("fields", "email"); // Parameters that is
															// needed by the
															// request
				JSONObject profile = Util.parseJson(facebook.request("me",
						parameters));

				// On any caught failure, mUserEmail keeps its previous value, null if it was never
				// set, and that value is returned.
				mUserEmail = profile.getString("email");

			} catch (FacebookError e) {
				e.printStackTrace();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return mUserEmail;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread once the background step returns; loginFb reads mUserEmail,
			// which holds the same value as result.
			emailEditText.setText(result);
			try {

				loginFb();
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

	private void loginFb() throws JSONException {
		Toast.makeText(this, "login", Toast.LENGTH_SHORT).show();
		JSONObject params = new JSONObject();
		params.put("email", mUserEmail);
		// The empty password and fb_flag 1 distinguish this request from login, which sends the
		// typed password with 0.
		params.put("password", "");
		params.put("fb_flag", 1);

		AlravikRestClient client = new AlravikRestClient(this);
		client.post("/users/sign_in", params, new JsonHttpResponseHandler() {
			private final ProgressDialog dialog = new ProgressDialog(AuthenticationActivity.this);

			@Override
			public void onStart() {
				super.onStart();
				dialog.setMessage(getResources().getText(R.string.registration_wait_msg));
				dialog.show();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (dialog.isShowing())
					dialog.dismiss();

				try {
					if (response.getString("message").equals("User does not exist")) {
						Utils.showToast(AuthenticationActivity.this, "User does not exist");
						Intent intent = new Intent(AuthenticationActivity.this, RegistrationActivity.class);
						// Unlike the password path, no password extra is passed, and fb_flag is 1.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("email", mUserEmail);
						intent.putExtra("fb_flag", 1);
						startActivity(intent);

					}
				} catch (JSONException e) {
				}
				try {
					if (response.getBoolean("success")) {
						AuthenticationResponse auth = new AuthenticationResponse();
						auth.setIsAuthenticated(response.getBoolean("success"));
						auth.setEmail(response.getString("email"));
						auth.setAuthToken(response.getString("auth_token"));
						App.setUserAuth(response.getString("auth_token"));
						Authenticate(auth);
					}
				} catch (JSONException e) {
				}

			}

			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// A failure body becomes an AuthenticationResponse carrying its success flag and
				// message, so Authenticate shows login_error when success is false. With no body,
				// the only visible effect is the dismissed dialog.
				AuthenticationResponse auth = new AuthenticationResponse();
				// no response body, e.g. when the network is unreachable
				if (errorResponse != null) {
					try {
						auth.setIsAuthenticated(errorResponse.getBoolean("success"));
						auth.setMessage(errorResponse.getString("message"));
						Authenticate(auth);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

}
