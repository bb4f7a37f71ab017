/*
 * Pages a fixed pair of fragments: estimates at position 0 and information at position 1. Page
 * titles come from the array given to the constructor, indexed by position, so that array needs at
 * least two entries.
 */
package com.alnoria.android.busmadrid.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alnoria.android.busmadrid.ui.fragments.EstimatesFragment;
import com.alnoria.android.busmadrid.ui.fragments.InformationFragment;

public class EstimatesPagerAdapter extends FragmentStatePagerAdapter {

	private String[] titles;
	
	public EstimatesPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		switch(position) {
		case 0:
			fragment = new EstimatesFragment();
			break;
		case 1:
			fragment = new InformationFragment();
			break;
		default:
			// getCount reports 2, so the pager never asks for a larger position.
			throw new IllegalArgumentException("La posicion fue " + position + " y deberia ser menor a 2");
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
    }

}
