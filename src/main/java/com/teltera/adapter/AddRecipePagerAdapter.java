/*
 * Supplies a fixed two-page pager. Page 0 is built as an AddRecipeFragment and any other position
 * as an UploadRecipeImageFragment. Each page gets the adapter's type in its arguments under
 * "type".
 */
package com.teltera.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teltera.fragment.AddRecipeFragment;
import com.teltera.fragment.UploadRecipeImageFragment;
import com.teltera.object.Recipe;

public class AddRecipePagerAdapter extends FragmentPagerAdapter {

	int type;
	/**
	 * Holds only the most recently built page, since each getItem call overwrites it.
	 */
	Fragment f;
	Recipe r;
	private final String[] TITLES = { "Add Racipe", "Add Image" };

	public AddRecipePagerAdapter(FragmentManager fm, int type) {
		super(fm);
		this.type = type;
	}
	
	public AddRecipePagerAdapter(FragmentManager fm, int type, Recipe r) {
		super(fm);
		this.r = r;
		this.type = type;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
		return TITLES[position];
	}

	@Override
	public int getCount() {
		// The page count follows TITLES, so adding a title adds a page, and getItem would build
		// that page as an image-upload fragment.
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			f = new AddRecipeFragment();
			if(type==1){
				Bundle b = new Bundle();
				b.putInt("type", type);
				f.setArguments(b);
			} else {
				Bundle b = new Bundle();
				b.putInt("type", type);
				f.setArguments(b);
			}
			return f;
		} else{
			f = new UploadRecipeImageFragment();
			Bundle b = new Bundle();
			b.putInt("type", type);
			f.setArguments(b);
			return f;
		}

	}

}
