/*
 * Hosts the app's navigation drawer and swaps a fragment into frame_container for each drawer
 * entry. onCreate builds the drawer rows by pairing each label in list with the icon at the same
 * index in nav_drawer_icons. It wires the drawer toggle, then opens the home fragment, or the
 * mailbox when the launching intent's action asks for it. The options menu starts with zoom and
 * refresh hidden, and onOptionsItemSelected passes those items to whichever fragment is in
 * frame_container, chosen by its class. displayView also reads the shared settings and a static
 * flag on EtammenBroadCast to push a message screen on top of the chosen one.
 */
package com.alravik.app;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.alravik.app.adapter.NavDrawerListAdapter;
import com.alravik.app.model.NavDrawerItem;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer, its list and the toggle are all created in onCreate, and every other method here
 * assumes onCreate has already run.
 */
public class Home extends FragmentActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	// nav drawer title
	private CharSequence mDrawerTitle;

	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	
	List<Fragment> fList = new ArrayList<Fragment>();
	/**
	 * The labels in drawer order: index 0 is the home screen and index 4 is "more". The same index
	 * is the position passed to displayView and the row read from the icon array.
	 */
	List<String> list = new ArrayList<String>();

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;

	/**
	 * Used only while onCreate builds the rows, and recycled right after, so it must not be read
	 * later.
	 */
	private TypedArray navMenuIcons;
	/**
	 * The drawer pane that closeDrawer and isDrawerOpen act on, so each drawer open/close check in
	 * this class targets this view.
	 */
	private LinearLayout L_Open;

	/**
	 * Assigned in onCreate just before the first displayView call, which may read "felling_id"
	 * from it.
	 */
	SharedPreferences settings; 
	SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         // Crashlytics is initialised before the layout is inflated, so a crash during view setup
         // is already reported.
         Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_home);
		// Both titles start as the same string. The toggle callbacks switch between them, and
		// setTitle later replaces mTitle.
		mTitle = mDrawerTitle = getString(R.string.app_name_no_space);

	

		// The order of these five adds fixes the drawer positions that displayView maps: 0
		// MainActivity, 1 AgpyaList, 2 BookType, 3 MailBoxActivity, 4 MoreActivity.
		list.add(getString(R.string.app_name));
		list.add(getString(R.string.txtagpya));
		list.add(getString(R.string.txtBible));
		list.add(getString(R.string.my_mailbox));
		list.add(getString(R.string.more));

		
		// load slide menu icons
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		L_Open = (LinearLayout) findViewById(R.id.id_Lopen);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		for (int i = 0; i < list.size(); i++) {
			// getResourceId returns -1 when the icon array has fewer than five entries or an entry
			// is not a resource, so such a row gets -1 as its icon id.
			navDrawerItems.add(new NavDrawerItem(list.get(i), navMenuIcons
					.getResourceId(i, -1)));
		}

		// Recycle the typed array
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		// enabling action bar app icon and behaving it as toggle button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The same string resource is used for both the open and close accessibility descriptions.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.string.app_name_no_space, /* "open drawer" description for accessibility */
		R.string.app_name_no_space /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				// mTitle holds the last title passed to setTitle, so closing the drawer restores
				// the current screen's title.
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to refresh action bar
				// icons
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				
				// calling onPrepareOptionsMenu() to refresh action bar icons
				invalidateOptionsMenu();
			}
		};
		// Drawer slide and open/close events reach the toggle only through this listener, which
		// drives both the title swap and the indicator animation.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Must come before the displayView call below, because displayView can read "felling_id"
		// from settings when it pushes the message screen.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// display view for first nav item, or the mailbox for a tapped mailbox notification
		// (GcmIntentService names the screen in the action)
		displayView("Mailbox".equals(getIntent().getAction()) ? 3 : 0);
		// A tapped E3raf notification opens E3raf over the home screen, as its button there does.
		if ("E3raf".equals(getIntent().getAction()))
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new E3rafActivity()).addToBackStack(null).commit();

	}
    
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_zoom, menu);

		// All three items start hidden. A fragment that wants them shows them again in its own
		// onPrepareOptionsMenu, as MailBoxActivity does for refresh. invalidateOptionsMenu from
		// the drawer callbacks re-runs that step.
		menu.findItem(R.id.icon_zoomin).setVisible(false);
	    menu.findItem(R.id.icon_zoomout).setVisible(false);
		menu.findItem(R.id.icon_refresh).setVisible(false);

		return true;
	}

	/**
	 * Hands zoom and refresh items to the fragment in frame_container. None of the branches
	 * returns, so every item then also reaches the drawer toggle, which claims only the home/up
	 * item, and anything left goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// forward zoom / refresh actions to the current fragment

		android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.frame_container);

		// Exactly one branch runs, chosen by the fragment's class. When the container is empty, f
		// is null and instanceof is false for every branch, so nothing is forwarded.
		if (f instanceof EttamenMsgActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((EttamenMsgActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((EttamenMsgActivity) f).zoomOutButtonAction();
				break;
			default:
				break;
			}

		} else if (f instanceof BknestakActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((BknestakActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((BknestakActivity) f).zoomOutButtonAction();
				break;
			default:
				break;
			}

		} else if (f instanceof Be2engylakFragmentActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((Be2engylakFragmentActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((Be2engylakFragmentActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((Be2engylakFragmentActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}

		} else if (f instanceof Belma3refaActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((Belma3refaActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((Belma3refaActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((Belma3refaActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}

		} else if (f instanceof AgpyaActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((AgpyaActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((AgpyaActivity) f).zoomOutButtonAction();
				break;

			default:
				break;
			}
		} else if (f instanceof ReadNoteActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((ReadNoteActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((ReadNoteActivity) f).zoomOutButtonAction();
				break;
			default:
				break;
			}

		} else if (f instanceof EktanyActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((EktanyActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((EktanyActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((EktanyActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}

		} else if (f instanceof E3rafActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((E3rafActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((E3rafActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((E3rafActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}
		} else if (f instanceof Esma3Activity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((Esma3Activity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((Esma3Activity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((Esma3Activity) f).refreshBtnAction();
				break;
			default:
				break;
			}
		} else if (f instanceof Es2alActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((Es2alActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((Es2alActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((Es2alActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}
		} else if (f instanceof MailBoxActivity) {
			// This fragment only has a refresh action, so zoom items fall through to default.
			switch (item.getItemId()) {
			case R.id.icon_refresh:
				((MailBoxActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}
		} else if (f instanceof ShoufActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((ShoufActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((ShoufActivity) f).zoomOutButtonAction();
				break;
			case R.id.icon_refresh:
				((ShoufActivity) f).refreshBtnAction();
				break;
			default:
				break;
			}
		}else if (f instanceof ShowMessageActivity) {
			switch (item.getItemId()) {
			case R.id.icon_zoomin:
				((ShowMessageActivity) f).zoomInButtonAction();
				break;
			case R.id.icon_zoomout:
				((ShowMessageActivity) f).zoomOutButtonAction();
				break;
			
			default:
				break;
			}
		}

		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The toggle returns true only for the home/up button; returning here stops it from
			// also reaching the superclass.
			return true;
		}
		// Handle action bar actions click
		switch (item.getItemId()) {

		// The switch has no cases of its own, so every remaining item goes to the superclass.
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delegates to the superclass; drawerOpen does not change what is returned.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(L_Open);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {
		// update the main content by replacing fragments
		if (position == 0) {
			// Home screen: the replacement is committed first, then every back-stack entry is
			// popped, so no earlier screen stays reachable with Back.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			MainActivity fragment = new MainActivity();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// setItemChecked highlights the row and setSelection scrolls the list to it, keeping
			// the drawer in step when the screen is chosen from code rather than by a tap.
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			// Goes through the overridden setTitle, so mTitle is updated as well and the
			// drawer-close callback restores this title.
			setTitle(getString(R.string.app_name_no_space));
			mDrawerLayout.closeDrawer(L_Open);

		} else if (position == 1) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// For positions 1 to 4, the back stack is cleared before the new fragment is
			// committed. The replace is not added to the back stack, so it is not undone by the
			// pops that follow.
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			AgpyaList fragment = new AgpyaList();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();

			fragmentManager.popBackStack();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(getString(R.string.app_name_no_space));
			mDrawerLayout.closeDrawer(L_Open);
		} else if (position == 2) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			BookType fragment = new BookType();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();

			fragmentManager.popBackStack();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(getString(R.string.app_name_no_space));
			mDrawerLayout.closeDrawer(L_Open);

		} else if (position == 3) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// this pop goes all stack CLEARS ALL OLD FRAGMENTS FROM THE STACK
			// (ADDED
			// WITH addToBackstack() METHOD)
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// GETTING NEW FRAGMENT TO REPLACE IT WITH EXISTING FRAGMENT INTO
			// MAIN UI
			MailBoxActivity fragment = new MailBoxActivity();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();

			fragmentManager.popBackStack();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(getString(R.string.app_name_no_space));
			mDrawerLayout.closeDrawer(L_Open);

		} else if (position == 4) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// this pop goes all stack CLEARS ALL OLD FRAGMENTS FROM THE STACK
			// (ADDED
			// WITH addToBackstack() METHOD)
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// GETTING NEW FRAGMENT TO REPLACE IT WITH EXISTING FRAGMENT INTO
			// MAIN UI
			MoreActivity fragment = new MoreActivity();
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();

			fragmentManager.popBackStack();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(getString(R.string.app_name_no_space));
			mDrawerLayout.closeDrawer(L_Open);

		} 
		// Checked after any branch, even for a position outside 0 to 4. A value above 1 pushes the
		// message screen on top of the chosen one. Example: a value of 3 opens EttamenMsgActivity
		// and resets the value to 1, so the next displayView call does not open it again.
		if(EtammenBroadCast.NOTIFICATION_ID >1)
		{  
			
			EtammenBroadCast.NOTIFICATION_ID =1;
		    EttamenMsgActivity newFragment =new EttamenMsgActivity();
		    
	    	   Bundle args = new Bundle();
			   // Reads the stored "felling_id" (0 if absent) and hands it to the fragment under
			   // the key "FeelingId".
			   args.putInt("FeelingId", settings.getInt("felling_id",0));
			   newFragment.setArguments(args);
			   FragmentTransaction	transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.frame_container, newFragment);
				// Added to the back stack, so Back leaves the message screen and returns to the
				// screen chosen above.
				transaction.addToBackStack(null);
				transaction.commit();
					
		}
	}

	/**
	 * Stores the title before showing it, so the drawer-close callback can put it back after the
	 * drawer title was shown.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		/**
		 * The position is the row index in list, so it matches the displayView branches directly.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item

			displayView(position);
		}
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The drawer is closed on every Back press. Then one entry of the framework fragment
		// manager's back stack is popped if it has any; otherwise default handling finishes the
		// activity.
		mDrawerLayout.closeDrawer(L_Open);
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1234 is handled. canDrawOverlays exists from API 23 (M), hence the
		// version check, and a missing permission is only logged.
		if (requestCode == 1234) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
				Log.e("Home","permision");
				}
			}
		}
	}

}
