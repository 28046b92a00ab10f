/*
 * Lists the user's notes, each row showing the note body followed by its send date on a new line.
 * The remove icon opens a confirmation dialog whose Ok button posts the note id to the
 * "delete_note" endpoint through AgpyaRestClient, adding the session's auth token when the user is
 * logged in. A progress dialog covers the request. On a true "success" flag the note is removed
 * from the backing list and the list is redrawn; a false flag or a failed request shows a toast
 * instead.
 */
package com.valrilin.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilin.app.util.SessionManager;
import com.valrilin.beans.NotesItem;
import com.valrilin.restclient.AgpyaRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.alravik.app.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesAdapter extends ArrayAdapter<NotesItem> {
	private final Context context;
	private List<NotesItem> values;
    /**
     * The session is asked for the auth token only when a delete is confirmed, so a login that
     * happens after the adapter is built is still seen.
     */
    private SessionManager session;

	public NotesAdapter(Context context, List<NotesItem> values) {
		super(context, R.layout.taamolaty_list_item, values);
		this.context = context;
		this.values = values;
        session= new SessionManager(this.context);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final NotesItem note = values.get(position);
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 2. Get rowView from inflater
		View rowView = inflater
				.inflate(R.layout.taamolaty_list_item, parent, false);
        ImageView removeButt=(ImageView) rowView.findViewById(R.id.remove_icon);
        removeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(context.getResources().getString(R.string.delete));
                adb.setMessage(context.getResources().getString(R.string.delete_note));
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        session.getUserDetails();
                        // A logged-out user still sends the request, only without the
                        // "access_token" field.
                        if (session.isLoggedIn()){
                            HashMap<String, String> user = session.getUserDetails();
                            String authToken= user.get("auth_token");
                            try {
                                params.put("access_token",authToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The id is sent as a string under "note_id"; a JSONException here is
                            // printed and the post goes ahead with whatever params were already
                            // set.
                            params.put("note_id",String.valueOf(note.getId()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AgpyaRestClient client = new AgpyaRestClient(context);
                        client.post("delete_note", params, new JsonHttpResponseHandler() {
                            // Each request gets its own progress dialog, shown in onStart and
                            // dismissed in both the success and the failure paths.
                            private final ProgressDialog dialog = new ProgressDialog(context);

                            public void onStart() {
                                super.onStart();
                                dialog.setMessage(context.getResources().getText(R.string.sending_wait_msg));
                                dialog.show();
                            }
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // The isShowing check avoids dismissing a dialog that is already
                                // gone.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                try {
                                    // A missing "success" key throws a JSONException, which is
                                    // printed with no toast; a false value shows the
                                    // note_not_deleted toast and keeps the row.
                                    if (response.getBoolean("success")){
                                        // Removes the list entry at this row's position, then
                                        // redraws the list.
                                        values.remove(position);
                                        NotesAdapter.this.notifyDataSetChanged();
                                        Toast.makeText(context,
                                                context.getResources().getString(R.string.note_deleted), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                        Toast.makeText(context,
                                                context.getResources().getString(R.string.note_not_deleted), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Any failure, JSON or not, shows the fetch_messages_error string.
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.fetch_messages_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // A body that is not JSON fails the same way.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    }});
                adb.show();
            }
        });
		// 3. Get date view from the rowView
		TextView textView = (TextView) rowView.findViewById(R.id.tv_date);
		// 4. Set the text for textView
        if (note.getBody()!=null){
            // Bodies of up to 30 characters are shown whole; a 45-character body shows its first
            // 31 characters, since the end index 31 of substring is exclusive, followed by the
            // date. A null body skips this block and leaves the layout's text with no date.
            if (note.getBody().length() <= 30)
                textView.setText(note.getBody() + "\n" + note.getSendDate());
            else{
                if (!note.getBody().isEmpty())
                    textView.setText(note.getBody().substring(0,31)+ "\n" + note.getSendDate());
                else
                    textView.setText(note.getBody() + "\n" + note.getSendDate());
            }

        }
		// 5. return rowView
		return rowView;
	}
}
