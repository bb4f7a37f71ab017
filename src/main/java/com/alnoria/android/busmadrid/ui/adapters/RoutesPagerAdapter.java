package com.alnoria.android.busmadrid.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alnoria.android.busmadrid.ui.fragments.BusStopsFragment;

/**
 * One BusStopsFragment page per route id. Titles must be at least as long as routeIds, since both
 * are indexed by position.
 */
public class RoutesPagerAdapter extends FragmentStatePagerAdapter {

	private int count = 0;
	private int[] routeIds;
	private String[] titles;
	
	public RoutesPagerAdapter(FragmentManager fm, int[] routeIds, String[] titles) {
		super(fm);
		this.count = routeIds.length;
		this.routeIds = routeIds;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		BusStopsFragment busStopsFragment = new BusStopsFragment();
		
		// Creamos el bundle y le pasamos la id de la ruta a partir de la posicion actual
		Bundle args = new Bundle();
		// A new fragment is built on every call, because the state adapter may drop pages and
		// request them again. The route id travels as an argument under this key.
		args.putInt("com.alnoria.tus.fragments.BusStopsFragment.routeid", routeIds[position]);
		busStopsFragment.setArguments(args);
		
		return busStopsFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		//Generate title based on item position
		return titles[position];
	}
	
	@Override
	public int getCount() {
		return count;
	}

}
