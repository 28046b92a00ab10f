/*
 * Shows one stored message chosen by the integer argument MessageId, then marks it read in
 * MessagesDataSource. With no arguments, or an id of 0 or less, nothing is loaded and the views
 * keep their layout text.
 */
package com.alravik.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrilin.app.model.MessagesDataSource;
import com.valrilin.app.util.Utils;
import com.valrilin.beans.Message;

public class ShowMessageActivity extends Fragment {

	private int MessageId;
	private TextView titleTextView, contentTextView;
	private Message message;
	View rootView;

	/* DataBaseHeandler */
	private MessagesDataSource datasource;

	/** Screen Size Test */
	private int screenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Keeps only the size bits of screenLayout.
		screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		setHasOptionsMenu(true);
		setContent(inflater, container);

		Bundle bundle = this.getArguments();
		if (bundle != null) {

			// Bundle.getInt returns 0 when the key is absent, and the guard below treats 0 the
			// same as no id.
			MessageId = bundle.getInt("MessageId");
		} else {

			MessageId = 0;

		}
		titleTextView = (TextView) rootView.findViewById(R.id.message_title);
		contentTextView = (TextView) rootView
				.findViewById(R.id.message_content);

		if (MessageId > 0) {
			datasource = new MessagesDataSource(getActivity());
			datasource.open();
			message = datasource.byId(MessageId);
			// An id with no stored row leaves both views unchanged.
			if (message != null) {
				titleTextView.setText(message.getTitle());
				contentTextView.setText(message.getMessage());
				// The read flag is written back while the source is still open, and close runs
				// only after the update.
				message.setIsRead(true);
				datasource.update(message);
			}
			datasource.close();
		}
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.icon_zoomin).setVisible(true).setEnabled(true);
		menu.findItem(R.id.icon_zoomout).setVisible(true).setEnabled(true);

	}

	public void zoomInButtonAction() {
		Utils.zoomIn(titleTextView, contentTextView);
	}

	public void zoomOutButtonAction() {
		Utils.zoomOut(titleTextView, contentTextView);
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {

		rootView = inflater.inflate(R.layout.activity_show_message,
				container, false);
	}

}
