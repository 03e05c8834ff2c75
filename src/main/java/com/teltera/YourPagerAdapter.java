/*
 * Feeds a view pager with three fixed pages, products, popular recipes and contests, each page a
 * fragment made by MainActivity's nested fragment classes. The titles list and the page count are
 * both three long and must stay in step.
 */
package com.teltera;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

class YourPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<String> arlst_name = new ArrayList<>();
     public YourPagerAdapter(FragmentManager fm) {
         super(fm);
         arlst_name.add("Products");
         arlst_name.add("Popular Recipes");
         arlst_name.add("Contest");
     }

     @Override
    public Fragment getItem(int position) {
         // Position 0 gives products, 1 gives recipes, and any other position gives the contest
         // fragment.
         return (position == 0 ? MainActivity.ProductFragment.newInstance(position) : ( position == 1 ? MainActivity.RecipeFragment.newInstance(position) :  MainActivity.ContestFragment.newInstance(position)));
    }

    @Override
    public int getCount() {
         // Must equal the size of arlst_name, because getPageTitle indexes that list directly.
         return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
         // A position outside 0 to 2 makes the list lookup throw.
         return arlst_name.get(position);
    }
}
