/*
 * Fragment that lets the user type a note, post it to the server and then return to MainActivity.
 * onCreateView must set rootView before the save and back handlers look up their buttons in it.
 * Saving checks connectivity and rejects an empty note; sendNoteToServer then posts the text with
 * the session token while a progress dialog is shown. The on-screen back button and the hardware
 * back key both reset the text_size preferences to zero. The button pops the back stack or
 * finishes the activity, while the key replaces the container with MainActivity and clears the
 * back stack.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrilin.app.util.SessionManager;
import com.valrilin.app.util.Utils;
import com.valrilin.restclient.AgpyaRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteNoteActivity extends Fragment {
    View rootView;
    /**
     * Created in onCreateView; sendNoteToServer reads the login state and auth_token from it.
     */
    private SessionManager session;

    private EditText noteEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because the findViewById calls below and in the button setup read
        // rootView.
        setContent(inflater, container);

        session = new SessionManager(getActivity());

        noteEditText = (EditText) rootView.findViewById(R.id.create_message_content);

        saveButtonAction();
        backBtnAction();
        return rootView;
    }

    private void setContent(LayoutInflater inflater, ViewGroup container){
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.writenote_activity, container, false);
    }

    public void saveButtonAction(){
        Button btnSave = (Button)rootView.findViewById(R.id.btn_save);

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked before content, so offline the connection toast appears
                // even for an empty note.
                if (Utils.isConnectionOn(getActivity())) {
                    if (noteEditText.getText().toString() == null || noteEditText.getText().toString().isEmpty()) {
                        Utils.showToast(getActivity(), getResources().getString(R.string.empty_note));
                        return;
                    }else{

                        try {
                            sendNoteToServer(noteEditText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.check_internet_connection));
                }
            }

        });
    }

    /**
     * access_token is added only for a logged-in session, otherwise the request carries just body.
     * The text is sent as typed, without trimming, so a note of only spaces is posted.
     */
    private void sendNoteToServer(String note) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        HashMap<String, String> user = session.getUserDetails();
        if(session.isLoggedIn()) {
            String authToken = user.get("auth_token");
            jsonObject.put("access_token", authToken);
        }
        jsonObject.put("body",note);


        AgpyaRestClient agpyaRestClient = new AgpyaRestClient(getActivity());
        agpyaRestClient.post("post_note", jsonObject, new JsonHttpResponseHandler(){
            // Built with the activity current when the handler is created, before the request
            // starts, and shown in onStart.
            private final ProgressDialog dialog = new ProgressDialog(getActivity());
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage(getResources().getText(R.string.sending_wait_msg));
                dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Once the fragment is detached, getActivity and getResources cannot be used, so
                // only the dialog is dismissed.
                if (!isAdded()) {
                    dialog.dismiss();
                    return;
                }
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.note_sent), Toast.LENGTH_LONG)
                        .show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //  navigate to main Activity
                FragmentManager fragmentManager = getFragmentManager();
                // Replaces the container with MainActivity, then pops every back stack entry so
                // back from the main screen does not return to this note.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                android.support.v4.app.Fragment fragment = new MainActivity();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (!isAdded()) {
                    dialog.dismiss();
                    return;
                }
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.message_failed), Toast.LENGTH_LONG)
                        .show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            // The cast selects the JSONObject overload of onFailure over the JSONArray one, which
            // a bare null would make ambiguous.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    @SuppressLint("WorldReadableFiles")
	public void backBtnAction() {
		Button btnBack = (Button) rootView.findViewById(R.id.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Both stored text sizes are reset to 0 before leaving; the hardware back key in
                // onResume does the same.
                SharedPreferences sp = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putFloat("title", 0f);
                edit.putFloat("content", 0f);
                edit.commit();

				// With entries on the back stack the previous fragment is restored; with none, the
				// host activity is finished.
				if (getFragmentManager().getBackStackEntryCount()>0) {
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


        // The root view must be focusable and focused to receive key events here.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Both down and up events reach this listener, so acting only on ACTION_UP handles
                // each press once.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    SharedPreferences sp = getActivity().getSharedPreferences("text_size", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putFloat("title", 0f);
                    edit.putFloat("content", 0f);
                    edit.commit();

                    //openMain
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    android.support.v4.app.Fragment fragment = new MainActivity();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Returning true consumes the key, so the activity's own back handling does
                    // not also run.
                    return true;

                }

                return false;
            }
        });
    }
}
