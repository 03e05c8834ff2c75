/*
 * Supplies one DCategoryFragment per product category to a ViewPager and uses each category's name
 * as its tab title. Every page reads the list currently held in categories. Because
 * getItemPosition reports all pages as gone, update() rebuilds each page from the new list.
 */
package com.teltera.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltera.object.Category;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    int PAGE_COUNT = 3;
    ArrayList<Category> categories;
    private ArrayList<String> arlst_cat_name;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabPagerAdapter(FragmentManager fm, ArrayList<Category> category) {
        super(fm);
        // Tab titles are built once from this list, but getPageTitle reads categories, so the
        // titles follow update().
        arlst_cat_name = new ArrayList<>();
        categories = category;
        PAGE_COUNT = categories.size();

        for (int i = 0; i < categories.size(); i++) {
            arlst_cat_name.add(categories.get(i).getCat_name());
        }

    }

    public void update(ArrayList<Category> category) {
        // The list is kept by reference, not copied. Any later change to it reaches the pager only
        // after notifyDataSetChanged.
        this.categories = category;
        notifyDataSetChanged();
    }

    // Pages already made are made again from the current categories after notifyDataSetChanged.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        DCategoryFragment fragment = new DCategoryFragment();
        Bundle args = new Bundle();
        // Each page gets that category's products under "products" and its id under ARG_PAGE.
        args.putParcelableArrayList("products", categories.get(position).getProducts());
        args.putInt("ARG_PAGE", categories.get(position).getCat_id());
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int getCount() {

        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCat_name();
    }
}
