package com.alravik.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Home screen (drawer position 0). One button per section; each opens its screen in
 * R.id.frame_container on the back stack, so back returns here.
 */
public class MainActivity extends Fragment {

	/**
	 * Database helper shared by the screens that read the local database. Set up each time this
	 * screen is shown.
	 */
	public static TestAdapter mDbHelper;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContent(inflater, container);

		// Failures from createDatabase are swallowed, as in SplashActivity.
		mDbHelper = new TestAdapter(getActivity());
		try {
			mDbHelper.createDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// "noti" is set by screens that were opened for a notification when they return here. The
		// notification's extras on the host intent are then consumed, so MailBoxActivity no
		// longer takes the host as opened from a notification.
		Bundle args = getArguments();
		if (args != null && args.getBoolean("noti")) {
			getActivity().getIntent().replaceExtras((Bundle) null);
		}

		e3rafButtonAction();
		be2engylakButtonAction();
		bknestakButtonAction();
		belma3refaButtonAction();
		es2alButtonAction();
		ektanyButtonAction();
		estmta3ButtonAction();
		ettamenButtonAction();
		salatyButtonAction();

		return rootView;
	}

	private void setContent(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.activity_main, container, false);
	}

	/**
	 * Replaces the content with the given screen and adds it to the back stack.
	 */
	private void openSection(Fragment newFragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void e3rafButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_e3raf);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new E3rafActivity());
			}
		});
	}

	public void be2engylakButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_be2engylak);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new Be2engylakFragmentActivity());
			}
		});
	}

	public void bknestakButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_bknestak);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new BknestakActivity());
			}
		});
	}

	public void belma3refaButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_belma3refa);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new Belma3refaActivity());
			}
		});
	}

	public void es2alButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_es2al);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new Es2alActivity());
			}
		});
	}

	public void ektanyButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_ektany);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new EktanyActivity());
			}
		});
	}

	public void estmta3ButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_estmta3);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new Estmta3Activity());
			}
		});
	}

	public void ettamenButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_ettamen);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new EttamenActivity());
			}
		});
	}

	public void salatyButtonAction() {
		Button button = (Button) rootView.findViewById(R.id.btn_salaty);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSection(new SalatyActivity());
			}
		});
	}
}
