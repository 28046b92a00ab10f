/*
 * Shows the selected item's title header and content header, with the same one-pixel zoom and
 * saved sizes as the content fragment. Unlike that fragment, it applies the saved sizes only in
 * onCreateView, while onResume only sets the text from the item App holds. A size saved or reset
 * elsewhere therefore reaches these views only when the view is created again. A long press on the
 * content header asks the fragment in frame_container to show its share layout.
 */
package com.alravik.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrilin.beans.Eshba3B2engelkItem;

/**
 * This class used to show the Title Header and Content Header of the
 * selected B2engelk item
 */
public class Be2engylakHeaderFragment extends Fragment {

	/**
	 * Read on each resume; the views are left unchanged while it is null.
	 */
	private Eshba3B2engelkItem eshba3Item;

	private TextView titleHeaderTextView;
	private TextView contentHeaderTextView;

	private SharedPreferences.Editor ed;
	private SharedPreferences sp;

	/**
	 * Last pixel sizes, loaded in onCreateView and updated by the zoom methods.
	 */
	private float contentTextSize;
	private float titleTextSize;

	@Override
	public void onResume() {
		super.onResume();
		eshba3Item = App.getSelectedB2engelkItem();
		if (eshba3Item != null) {
			titleHeaderTextView.setText(eshba3Item.getTitleHeader());
			contentHeaderTextView.setText(eshba3Item.getContentHeader());

		}
	}

	@SuppressLint("WorldReadableFiles")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Opened before anything else, because the zoom methods use ed and the size reads below
		// use sp.
		sp = getActivity().getSharedPreferences("text_size",
				Context.MODE_PRIVATE);
		ed = sp.edit();

		View rootView = inflater.inflate(R.layout.be2engylakitem, container,
				false);

		titleHeaderTextView = (TextView) rootView
				.findViewById(R.id.tv_title_header);
		contentHeaderTextView = (TextView) rootView
				.findViewById(R.id.tv_content_header);
		contentHeaderTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Be2engylakFragmentActivity Be2engylak = (Be2engylakFragmentActivity) getFragmentManager()
						.findFragmentById(R.id.frame_container);
				Be2engylak.showShareLayout();
				return true;
			}
		});
		// Zero means no saved size or a reset by the history list, and then the layout's own size
		// stays.
		titleTextSize = sp.getFloat("title", 0);
		contentTextSize = sp.getFloat("content", 0);
		if (titleTextSize != 0) {
			titleHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					titleTextSize);
		}
		if (contentTextSize != 0) {
			contentHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTextSize);
		}
		return rootView;

	}

	public void zoomIn() {
		// Sizes are in pixels both ways. Example: a 40 px content header becomes 41 px, and 41 is
		// saved under "content".
		float sizeT = titleHeaderTextView.getTextSize();
		float sizeC = contentHeaderTextView.getTextSize();
		contentTextSize = sizeC + 1;
		titleTextSize = sizeT + 1;
		titleHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		// The saved sizes are shared with the content and training fragments through the same
		// keys.
		ed.commit();
	}

	public void zoomOut() {
		float sizeT = titleHeaderTextView.getTextSize();
		float sizeC = contentHeaderTextView.getTextSize();
		// Nothing bounds the result, so each call takes one more pixel off both sizes.
		contentTextSize = sizeC - 1;
		titleTextSize = sizeT - 1;
		titleHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		ed.commit();
	}
}
