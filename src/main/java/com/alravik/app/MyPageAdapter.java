package com.alravik.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages handed in by AgpyaContent and HolyBibleContent, built anew for each prayer or book. A state
 * adapter adds them without position tags, so pages of an earlier book left in the activity's
 * fragment manager are never shown in place of the new ones.
 */
public class MyPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
