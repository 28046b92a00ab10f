/*
 * Shows the selected item's training title and training text and lets the user resize both one
 * pixel at a time. zoomIn and zoomOut read the current pixel sizes, apply the new ones and save
 * them under the "title" and "content" keys of the text_size preferences, which the content and
 * header fragments also use. onResume reloads those sizes, applies any nonzero one and fills the
 * text from the item App holds. onCreateView must run first, because it opens the preferences and
 * finds the views the other methods use.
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
 * this class is used to show the training of the selected B2engelk Item
 */
@SuppressLint("WorldReadableFiles")
public class Be2engylakTrainingFragment extends Fragment {

	/**
	 * Read again from App on every resume; nothing is shown while it is null.
	 */
	private Eshba3B2engelkItem eshba3Item;

	private TextView contentTraningTextView;

	private TextView titleTraningTextView;

	/**
	 * Pixel sizes set by the zoom methods and by onResume; zero stands for no saved size.
	 */
	float titleTextSize;

	float contentTextSize;

	private SharedPreferences.Editor ed;
	private SharedPreferences sp;

	@SuppressLint("WorldReadableFiles")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both sp and ed are set up here, before the zoom methods or onResume can use them.
		sp = getActivity().getSharedPreferences("text_size",
				Context.MODE_PRIVATE);
		ed = sp.edit();
		View rootView = inflater.inflate(R.layout.be2engylakitem, container,
				false);

		titleTraningTextView = (TextView) rootView
				.findViewById(R.id.tv_title_header);
		contentTraningTextView = (TextView) rootView
				.findViewById(R.id.tv_content_header);
		contentTraningTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Casts whatever fragment sits in frame_container and asks it for its share
				// layout; returning true consumes the long press.
				Be2engylakFragmentActivity Be2engylak = (Be2engylakFragmentActivity) getFragmentManager()
						.findFragmentById(R.id.frame_container);
				Be2engylak.showShareLayout();
				return true;
			}
		});
		return rootView;
	}

	public void zoomIn() {
		// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX. Example: a 36
		// px training text becomes 37 px and 37 is saved.
		float sizeT = titleTraningTextView.getTextSize();
		float sizeC = contentTraningTextView.getTextSize();
		contentTextSize = sizeC + 1;
		titleTextSize = sizeT + 1;
		titleTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		// commit writes to disk before returning, so the next resume of any of the three fragments
		// sees the new size.
		ed.commit();
	}

	public void zoomOut() {
		float sizeT = titleTraningTextView.getTextSize();
		float sizeC = contentTraningTextView.getTextSize();
		// Nothing bounds the result, so each call takes one more pixel off both sizes.
		contentTextSize = sizeC - 1;
		titleTextSize = sizeT - 1;
		titleTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		contentTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				contentTextSize);
		ed.putFloat("title", titleTextSize);
		ed.putFloat("content", contentTextSize);
		ed.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		eshba3Item = App.getSelectedB2engelkItem();
		if (eshba3Item != null) {
			// Zero is the default for a missing key and also the value the history list writes, so
			// zero keeps the layout's own size.
			titleTextSize = sp.getFloat("title", 0);
			contentTextSize = sp.getFloat("content", 0);
			if (titleTextSize != 0) {
				titleTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						titleTextSize);
			}
			if (contentTextSize != 0) {
				contentTraningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						contentTextSize);
			}
			// Text is set after the size, so the text first appears at the saved size.
			titleTraningTextView.setText(eshba3Item.getTitleTraning());
			contentTraningTextView.setText(eshba3Item.getContentTraning());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
