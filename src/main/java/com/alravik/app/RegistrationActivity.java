/*
 * Collects username, email, password, confirmation and an age range and checks them in Validate.
 * Register posts them as a nested "user" JSON object to /users through AlravikRestClient. If the
 * success response does not mark the email as taken, the returned token is stored in App, a
 * session is created through SessionManager and the activity finishes. Intent extras can prefill
 * the email and password and set fb_flag, which is sent with the request. HintAdapter hides the
 * last age entry so it can act as the spinner's initial hint.
 */
package com.alravik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilin.app.util.SessionManager;
import com.valrilin.app.util.Validation;
import com.valrilin.restclient.AlravikRestClient;
import com.valrilin.restclient.response.AuthenticationResponse;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {
	private SessionManager session;
	private EditText userNameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText confirmpasswordEditText;
	private Button registerButton;
	private Spinner ageSpinner;
	/**
	 * Holds the spinner position plus one; 0 means no selection has been reported.
	 */
	private int selectedAge = 0;
	private boolean isValid;
	private int screenSize;
	private List<String> listItems;
	/**
	 * Stays 0 unless the extras carry "fb_flag"; getInt also returns 0 when the key is absent.
	 */
	int fbFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which setContent calls; requesting a window feature after
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		setContent();

		session = new SessionManager(this);
		
		userNameEditText = (EditText) findViewById(R.id.uname);
		emailEditText = (EditText) findViewById(R.id.email);
		passwordEditText = (EditText) findViewById(R.id.pword);
		confirmpasswordEditText = (EditText) findViewById(R.id.confirmPword);
		registerButton = (Button) findViewById(R.id.register);

		ageSpinner = (Spinner) findViewById(R.id.age);
	
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		listItems = Arrays.asList(getResources().getStringArray(R.array.age_ranges_array));

		HintAdapter adapter = new HintAdapter(this,
				listItems, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ageSpinner.setAdapter(adapter);
		// adapter.getCount() is one less than the array size, so this selects the last array
		// entry, the hint. With 5 entries, getCount is 4 and index 4 selects the fifth entry.
		ageSpinner.setSelection(adapter.getCount());
		ageSpinner.setPrompt(getResources().getText(R.string.age));
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// If the hint at index size-1 is reported, selectedAge equals listItems.size(),
				// which Validate rejects just like 0.
				selectedAge = position+1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validate reports through the isValid field, which is read right after it;
				// Register runs only when every check passed.
				Validate();

				if (isValid) {
					try {
						Register();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		});
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			fbFlag=bundle.getInt("fb_flag");
			emailEditText.setText(bundle.getString("email"));
			if(bundle.getString("pass")!=null){
				passwordEditText.setText(bundle.getString("pass"));
				confirmpasswordEditText.setText(bundle.getString("pass"));
			}
		}
	}

	private void setContent() {
		setContentView(R.layout.activity_register);
	}
	
	private void Validate() {
		// Every check runs even after one fails, and isValid ends true only if all of them pass.
		isValid = true;
		if (!Validation.hasText(userNameEditText, getResources().getString(R.string.username_error))) {
			isValid = false;
		}
		if (!Validation.isLengthWithinRage(passwordEditText, getResources().getString(R.string.passwords_length), 8, 100)) {
			isValid = false;
		}
		if (!Validation.hasText(confirmpasswordEditText, getResources().getString(R.string.confirm_password_error))) {
			isValid = false;
		} else if (!Validation.areEqual(passwordEditText, confirmpasswordEditText, getResources().getString(R.string.passwords_not_match))) {
			isValid = false;
		}

		if (!Validation.isEmailAddress(emailEditText, true)) {
			isValid = false;
		}
		// With 5 entries, selectedAge 5 is the hint. The age toast appears only when every other
		// field passed, so it is not shown on top of field errors.
		if (selectedAge == 0 || selectedAge == listItems.size()) {
			if (isValid) {
				Toast.makeText(this,
						getResources().getString(R.string.submit_age_range),
						Toast.LENGTH_LONG).show();
				isValid = false;
			}

		}

	}

	private void Register() throws JSONException {
		
		// The body has the shape {"user":{...}}; "os" is sent as the string "1" and "age" as the
		// selectedAge number.
		JSONObject params = new JSONObject();
		
		JSONObject userParams = new JSONObject();
		userParams.put("email", emailEditText.getText().toString());
		userParams.put("password", passwordEditText.getText().toString());
		userParams.put("password_confirmation", confirmpasswordEditText.getText().toString());
		userParams.put("username", userNameEditText.getText().toString());
		userParams.put("age", selectedAge);
		userParams.put("os", "1");
		userParams.put("fb_flag", fbFlag);
		
		
		params.put("user", userParams);
		
		final AlravikRestClient client = new AlravikRestClient(this);

		
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

			// The dialog lives with the handler: it is shown in onStart and dismissed in both
			// onSuccess and onFailure.
			private final ProgressDialog dialog = new ProgressDialog(RegistrationActivity.this);

			@Override
			public void onStart() {
				super.onStart();
				dialog.setMessage(RegistrationActivity.this.getResources()
						.getText(R.string.registration_wait_msg));
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				try {
					// A success body whose "email" holds this exact text means the address is in
					// use. If "email" is missing, getString throws; the exception is caught below
					// and the dialog is still dismissed.
					if(response.getString("email").equals("has already been taken")){
						String userExists=getResources().getString(R.string.taken_email);
						Toast.makeText(RegistrationActivity.this, userExists, Toast.LENGTH_LONG).show();
					}else{
					AuthenticationResponse auth = new AuthenticationResponse();
					auth.setIsAuthenticated(true);
					auth.setEmail(response.getString("email"));
					auth.setAuthToken(response.getString("authentication_token"));
					// The token goes into App before the session is created; NotesListActivity
					// reads it back through App.getUserAuth() for its request URL.
					App.setUserAuth(response.getString("authentication_token"));
					Authenticate(auth);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				String error = RegistrationActivity.this.getResources().getString(R.string.fetch_messages_error);
				Toast.makeText(RegistrationActivity.this, error, Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		};

		client.post("/users", params, responseHandler);

	}


	private void Authenticate(AuthenticationResponse response) {
		if (response.IsAuthenticated()) {
			// The session stores the email and token, and finish then closes the registration
			// screen.
			session.createLoginSession(response.getEmail(),
					response.getAuthToken());
			finish();
			Toast.makeText(RegistrationActivity.this, getResources().getText(R.string.registration_success), Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(RegistrationActivity.this, response.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Finishes without sending anything.
	 */
	public void backBtnAction(View v){
		finish();
	}
	
	/**
	 * The last entry of the backing list serves as a hint: getCount hides it from the list, while
	 * the spinner can still select it by index.
	 */
	public class HintAdapter extends ArrayAdapter<String> {

		/**
		 * Constructor for this class. Sets up the list to be displayed in the
		 * dropdown
		 */
		public HintAdapter(Context theContext, List<String> objects, int theLayoutResId) {
			// Binds each string to android.R.id.text1 inside the given layout.
			super(theContext, theLayoutResId, android.R.id.text1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast requires the row layout's root to be a TextView, which holds for
			// simple_spinner_item.
			View v = super.getView(position, convertView, parent);
			((TextView) v).setGravity(Gravity.CENTER);

			return v;
		}

		@Override
		public int getCount() {
			// For 5 entries the spinner sees 4. An empty list keeps 0 rather than returning -1.
			int count = super.getCount();

			// The displayed count in the Spinner must be one less than the
			// size of our array because the last item is the hint
			return count > 0 ? count - 1 : count;
		}

		@Override
		public View getDropDownView(int position, View v, ViewGroup parent) {
			// Centres the drop-down rows the same way getView centres the closed spinner.
			v = super.getDropDownView(position, v, parent);
			((TextView) v).setGravity(Gravity.CENTER);

			return (v);
		}
	}
}
