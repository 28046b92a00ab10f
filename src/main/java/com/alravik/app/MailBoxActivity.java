/*
 * Shows the user's mailbox as a list, backed by a local message store that is filled from a JSON
 * array fetched over HTTP. When the view is created, it shows the stored messages, or starts a
 * fetch when nothing is stored or the activity's intent carries extras. It then calls
 * refreshBtnAction, which starts a fetch in every case. Each fetch shows a progress dialog and
 * sends one Volley request on its own queue. On success the reply is written to the store and the
 * list is reloaded from the store; on failure the stored messages are shown with a toast. The
 * refresh menu item reaches this fragment through Home's dispatch to refreshBtnAction.
 */
package com.alravik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrilin.adapters.MessageArrayAdapter;
import com.valrilin.app.model.MessagesDataSource;
import com.valrilin.beans.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MailBoxActivity extends Fragment
{
	View rootView;
	/**
	 * The messages last read from the store. display() builds the list only from this field, so it
	 * must be set before display() runs.
	 */
	private List<Message> values; //DATA
	private MessagesDataSource datasource; // syncing DATA
	private Button compose,back;
	private boolean fromNotification = false;
	private int screenSize;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {	screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    	// Without this, onPrepareOptionsMenu below is not called and the refresh item stays hidden
    	// by Home.
    	this.setHasOptionsMenu(true);
    	setContent(inflater, container);
    	
		Bundle data = getActivity().getIntent().getExtras();
		// Any extras bundle on the activity's intent counts, whatever its keys.
		if(data != null){fromNotification = true;}
		
		compose = (Button) rootView.findViewById(R.id.compose_message);
		back = (Button) rootView.findViewById(R.id.backBtn);
		
		compose.setOnClickListener(new View.OnClickListener() 
		 { 
			@Override
			public void onClick(View v)
			{
				SendMessageActivity newFragment =new SendMessageActivity();
	 
			    // The support fragment manager. The compose screen is added to the back stack, so
			    // Back returns to the mailbox.
			    FragmentTransaction	transaction = getFragmentManager().beginTransaction();
	 
			    transaction.replace(R.id.frame_container, newFragment);
			    transaction.addToBackStack(null);
			    transaction.commit();
			}
		 });

		back.setOnClickListener(new View.OnClickListener() 
		 { 
			@Override
			public void onClick(View v)
			{
				MainActivity newFragment =new MainActivity();
				Bundle args = new Bundle();
				// MainActivity receives "noti" set to true.
				args.putBoolean("noti", true);
				
				newFragment.setArguments(args);				
	
			    FragmentTransaction	transaction = getFragmentManager().beginTransaction();
	 
			    transaction.replace(R.id.frame_container, newFragment);
			    transaction.addToBackStack(null);
			    transaction.commit();
				
			}
		 });
		
		datasource = new MessagesDataSource(getActivity()); // Datasource
		// Opened and closed within this method. The request callbacks create and open their own
		// instance, so closing here does not affect them.
		datasource.open(); //INITIALIZE IT
		if(datasource.getAllMessages() != null && fromNotification == false)
		{
			values = datasource.getAllMessages();
			display();	
		}
		else fetchMesages(true);
		datasource.close();
	    // Runs after the branch above, so at least one fetch is started whenever the view is
	    // created, and two when the branch itself fetched.
	    refreshBtnAction();
		return this.rootView; 
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		// Re-shows the refresh item that Home hides in onCreateOptionsMenu.
		menu.findItem(R.id.icon_refresh).setVisible(true).setEnabled(true);
	}
	
	private void setContent(LayoutInflater inflater, ViewGroup container)
	{
    	this.rootView = inflater.inflate(R.layout.activity_mailbox, container,false);
	}
	
	public void refreshBtnAction() 
    {
		fetchMesages(true);
    }
	
	public void fetchMesages(final Boolean forceSynce)
	{
		// One dialog per fetch, closed in whichever callback fires.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getText(R.string.loading_wait_msg));
		dialog.show();
		
		 // A new queue is made for each fetch, and each callback stops it once the reply arrives.
		 final RequestQueue queue = Volley.newRequestQueue(getActivity());
		 String url;
		 // Uses the token held by App when it is non-empty. Otherwise it loads "auth_token" from
		 // the "Session" preferences (default empty) into App first, so the query string can end
		 // with an empty token.
		 if(App.getUserAuth() !=null && !App.getUserAuth().equals("")) url =
	        		"https://mailbox-api.example/api/mail_boxes?access_token="+App.getUserAuth();  
		 else 
	     {   
			App.setUserAuth( getActivity().getSharedPreferences("Session", Context.MODE_PRIVATE).getString("auth_token", "") );
	        url =
	        		"https://mailbox-api.example/api/mail_boxes?access_token="+App.getUserAuth();     
	     }          
		    
	 
		
		// With only a URL and listeners, JsonArrayRequest sends a GET and expects a JSON array in
		// the body.
		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
			    {
			        @Override
			        public void onResponse(JSONArray response) 
			        {
			        	// Volley delivers callbacks on the main thread, so the dialog, list and
			        	// toast can be touched here. The queue serves this one request; stopping it
			        	// ends its dispatcher threads.
			        	queue.stop();
			        	// The user may have left the screen before the reply: nothing is left to show
			        	// it on.
			        	if (!isAdded()) { dialog.dismiss(); return; }
			        	datasource = new MessagesDataSource(getActivity());
			        	datasource.open();
						// On a JSONException the trace is printed, and the list is still reloaded
						// from whatever the store holds. forceSynce is passed through unchanged.
						try 
						{datasource.creatMessagesFromJSON(response,forceSynce);} 
						catch (JSONException e){ e.printStackTrace();}
						values = datasource.getAllMessages();
						datasource.close();
						if (dialog.isShowing()) dialog.dismiss();
						display();
			        }
			    }, new Response.ErrorListener()
			    {
			        @Override
			        public void onErrorResponse(VolleyError error) 
			        {
			        	queue.stop();
			        	if (!isAdded()) { dialog.dismiss(); return; }
			        	datasource = new MessagesDataSource(getActivity());
			        	datasource.open();
			        	values = datasource.getAllMessages();
			        	datasource.close();
			        	// Same order as on success: the stored messages are shown first, and the
			        	// toast then reports that the fetch failed.
			        	if (dialog.isShowing()) dialog.dismiss();
			        	display();
			        	Toast.makeText(getActivity(), getResources().getText(R.string.fetch_messages_error), Toast.LENGTH_LONG).show();
			        }
			    });
		 queue.add(req);
		
	}
	
	private void display() //all message DATA is contained in 'values' field
	{	 
		try
		{
		// A new adapter is built on each call. Any exception here is shown to the user as a short
		// toast with its message.
		MessageArrayAdapter	adapter = new MessageArrayAdapter(getActivity(), values);
		ListView listView = (ListView) rootView.findViewById(R.id.id_mailbox);
		listView.setAdapter(adapter);
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage().toString(),Toast.LENGTH_SHORT).show();}
		 
	    
	}
	
    @Override
	public void onResume() 
	{
	  super.onResume();
	  // The root view needs focus to receive key events, so the key listener below only works
	  // while it holds focus.
	  this.getView().setFocusableInTouchMode(true);
	  this.getView().requestFocus();
	  this.getView().setOnKeyListener( new View.OnKeyListener() 
	  {
	      @Override
	      public boolean onKey( View v, int keyCode, KeyEvent event ) 
	      {           
	          // Acting only on ACTION_UP handles each Back press once, even though a press also
	          // sends ACTION_DOWN.
	          if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) 
	          { 
	        	  FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	 			 FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
	 			MainActivity fragment = new MainActivity();
	 			 // Back from the mailbox always goes to MainActivity. The replace is committed and
	 			 // then the whole back stack is popped, like displayView's home branch.
	 			 fragmentTransaction.replace(R.id.frame_container, fragment);
	 			 fragmentTransaction.commit();
	 			 fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	              // Returning true consumes the key, so the activity's own onBackPressed does not
	              // also run.
	              return true;
	          }
	          return false;
	      }
	  });
	}

}
