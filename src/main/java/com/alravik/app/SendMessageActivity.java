/*
 * Shows a form for sending a categorized message to the backend web service. The spinner's last
 * string-array entry is a hint that HintAdapter hides from the list. The spinner starts on that
 * hidden entry, and onItemSelected records the chosen topic and label. The send button runs
 * Validate, which sets isValid. Only if it is true does SendMessage post a JSON body to
 * "/users_message_questions" while a progress dialog shows.
 */
package com.alravik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilin.app.util.SessionManager;
import com.valrilin.restclient.AlravikRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends Fragment {

	private Spinner selectTypeSpinner;
	private Button sendButton;
	private EditText messageBodyEditText;
	private int selectedTopic = 0;
	private int screenSize;
	private List<String> listItems;
	private String title;
	View rootView;
	private Boolean isValid;
	private SessionManager session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		setContent(inflater, container);
		
		session = new SessionManager(getActivity());
		
		selectTypeSpinner = (Spinner) rootView.findViewById(R.id.select_message_type);
		sendButton        = (Button) rootView.findViewById(R.id.send_message);
		messageBodyEditText = (EditText) rootView.findViewById(R.id.create_message_content);
		
		// The last entry of this array acts only as the hint and is never a valid choice.
		listItems = Arrays.asList(getResources().getStringArray(R.array.message_type_array));

		HintAdapter adapter = new HintAdapter(getActivity(), listItems, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		selectTypeSpinner.setAdapter(adapter);
		// With four array entries getCount returns 3, and selecting index 3 shows the hidden hint
		// entry.
		selectTypeSpinner.setSelection(adapter.getCount());
		selectTypeSpinner.setPrompt(getResources().getText(R.string.select_type));

		selectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Positions are shifted by one, so 0 means no selection callback has run yet.
				// Picking the hint at position 3 of four entries gives 4, which equals
				// listItems.size(), and Validate rejects that value.
				selectedTopic  = position + 1;
				title          = listItems.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validate always assigns isValid before it is read here. A JSONException from
				// building the parameters is only printed, and no request is sent.
				Validate();
				if(isValid){
					try {
						SendMessage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return rootView;
	}
	
	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_send_message,
				container, false);
	}
	
	private void SendMessage() throws JSONException{
		 //Store parameters 
		 JSONObject params = new JSONObject();
		 session.getUserDetails();
		 // The access token is added only for a logged-in session. Otherwise the post goes out
		 // without it.
		 if(session.isLoggedIn()){
			 String authToken = session.getUserDetails().get("auth_token");
			 params.put("access_token", authToken );
		 }
		 // The typed message goes under "title", "body" is sent empty, and "category" is the label
		 // picked in the spinner.
		 params.put("title", messageBodyEditText.getText().toString());
		 params.put("body", "");
		 params.put("category", title);
		 AlravikRestClient client = new AlravikRestClient(getActivity());
		 //make a post request to the backend webservices
		 client.post("/users_message_questions", params, new JsonHttpResponseHandler(){
			 // Each send creates its own dialog together with its handler. The dialog is shown in
			 // onStart and dismissed in both outcome callbacks.
			 private final ProgressDialog dialog =  new ProgressDialog(getActivity());
			 
			 @Override
			 public void onStart() {
				 super.onStart();
				 dialog.setMessage(getResources().getText(R.string.sending_wait_msg));
				 dialog.show();
			 }

			 @Override
	         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            super.onSuccess(statusCode, headers, response);
	            // The user may have left the screen before the reply: nothing is left to show it on.
	            if (!isAdded()) { dialog.dismiss(); return; }
	            Toast.makeText(getActivity(), getResources().getString(R.string.message_sent), Toast.LENGTH_LONG).show();
	            if (dialog.isShowing()) {
	                dialog.dismiss();
	            }
	         }

			 @Override
	         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	            if (!isAdded()) { dialog.dismiss(); return; }
	            Toast.makeText(getActivity(), getResources().getString(R.string.message_failed), Toast.LENGTH_LONG).show();
	            if (dialog.isShowing()) {
	                dialog.dismiss();
	            }
	         }

			 // A reply that is not JSON, such as an error page, a text error or an empty body,
			 // arrives here and fails the same way.
			 @Override
	         public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            // The cast selects the JSONObject overload, because a bare null would not identify
	            // which onFailure to call.
	            onFailure(statusCode, headers, throwable, (JSONObject) null);
	         }
		 });
	}
	
	private void Validate(){
		// Both checks always run, so an unset topic and an empty message each show their own
		// toast.
		isValid = true;
		
		// For example, with four array entries, 0 means nothing was chosen and 4 means the hint is
		// selected. Only values 1 to 3 pass.
		if(selectedTopic == 0 ||    // Not selected
		   selectedTopic == listItems.size()  ){
		   isValid = false;
		   Toast.makeText(getActivity(), getResources().getString(R.string.message_type), Toast.LENGTH_LONG).show();
		}
		if(messageBodyEditText.getText().toString().length() < 1){
			isValid = false;
		    Toast.makeText(getActivity(), getResources().getString(R.string.message_length), Toast.LENGTH_LONG).show();
		}
		
	}
	
	// need for show Spinner hint
	public class HintAdapter extends ArrayAdapter<String> {

		public HintAdapter(Context theContext, List<String> objects,
				   int theLayoutResId) {
			// Passing android.R.id.text1 tells ArrayAdapter which TextView inside the row layout
			// receives the string.
			super(theContext, theLayoutResId, android.R.id.text1, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast requires the row layout's root to be a TextView, as it is in the platform
			// simple spinner layouts used here.
			View v = super.getView(position, convertView, parent); 
			((TextView)v).setGravity(android.view.Gravity.CENTER);
			return v;
		}
		
		@Override
		public View getDropDownView(int position, 
				View convertView, ViewGroup parent) {
			View v = super.getDropDownView(position, convertView, parent);
			((TextView)v).setGravity(android.view.Gravity.CENTER);
			return v;
		}
		
		// Show Hint
		@Override
		public int getCount() {
			// the last item is not displayed; it is used as hint
			int count = super.getCount();
			// An empty adapter stays at 0 instead of going to -1.
			return count > 0 ? count - 1 : count;
		}

	}
}
