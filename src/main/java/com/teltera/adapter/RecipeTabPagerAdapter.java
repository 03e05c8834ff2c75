/*
 * Supplies one RecipeCategoryFragment per recipe category to a ViewPager and uses each category's
 * name as its tab title. The list given to the constructor, or later to update(), sets the page
 * count, the titles and each page's arguments. Because getItemPosition reports every page as gone,
 * calling update() rebuilds all pages from the new list.
 */
package com.teltera.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltera.fragment.RecipeCategoryFragment;
import com.teltera.object.RecipeCategory;

import java.util.ArrayList;

public class RecipeTabPagerAdapter extends FragmentStatePagerAdapter
{
     int PAGE_COUNT = 3;
     ArrayList<RecipeCategory> categories;
    private ArrayList<String>arlst_cat_name;

    public RecipeTabPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public RecipeTabPagerAdapter(FragmentManager fm,  ArrayList<RecipeCategory>category)
    {
        super(fm);
        // Tab titles are copied once, from the list passed here, but getPageTitle reads
        // categories, so the titles follow update().
        arlst_cat_name=new ArrayList<>();
        categories = category;
        PAGE_COUNT = categories.size();
        for(int i=0;i<categories.size();i++)
        {
            arlst_cat_name.add(categories.get(i).getCat_name());
        }


    }
    public  void  update(ArrayList<RecipeCategory>category)
    {
        // clone() makes a shallow copy of the list. Adding to or removing from the caller's list
        // later does not change the pages until update() runs again. The RecipeCategory objects
        // themselves are still shared.
        this.categories=(ArrayList<RecipeCategory>)category.clone();

        notifyDataSetChanged();
    }
    // Pages already made are made again from the current categories after notifyDataSetChanged.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public Fragment getItem(int position)
    {
        RecipeCategoryFragment fragment = new RecipeCategoryFragment();
        Bundle args = new Bundle();
        // Each page gets its category id under ARG_PAGE and that category's recipes under
        // "recipes". position must be below getCount().
        args.putInt("ARG_PAGE", categories.get(position).getCat_id());
        args.putParcelableArrayList("recipes",categories.get(position).getRecipes());
        fragment.setArguments(args);
         return fragment;
    }

    @Override
    public int getCount() {

        return categories .size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCat_name();
    }
}
