/*
 * Feeds a tab pager with one page per recipe category. Each page is a new MyRecipeCategoryFragment
 * whose arguments carry the category id under "ARG_PAGE" and that category's recipes under
 * "recipes". Tab titles are the category names, copied into a separate list when the adapter is
 * built.
 */
package com.teltera.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltera.fragment.MyRecipeCategoryFragment;
import com.teltera.object.RecipeCategory;

import java.util.ArrayList;

public class MyRecipeTabPagerAdapter extends FragmentStatePagerAdapter {
 int PAGE_COUNT = 3;
 ArrayList<RecipeCategory> categories;
 private ArrayList<String> arlst_cat_name;

 /**
  * This constructor leaves categories and the name list null, so getCount, getItem and
  * getPageTitle need the two-argument form.
  */
 public MyRecipeTabPagerAdapter(FragmentManager fm) {
     super(fm);
 }
 
 public MyRecipeTabPagerAdapter(FragmentManager fm , ArrayList<RecipeCategory> category) {
	 super(fm);
	 arlst_cat_name = new ArrayList<String>();
	 categories = category;
	 PAGE_COUNT = categories.size();
	 for(int i =0;i<categories.size();i++){
		 arlst_cat_name.add(categories.get(i).getCat_name());
	 }
 }
 

 @Override
 public Fragment getItem(int position) {
     Fragment f = new MyRecipeCategoryFragment();//Create a new object of the MyRecipeCategoryFragment class
     Bundle b = new Bundle();
     b.putInt("ARG_PAGE", categories.get(position).getCat_id());
     b.putParcelableArrayList("recipes", categories.get(position).getRecipes());
     f.setArguments(b);
    //Return the MyRecipeCategoryFragment object
     return f;
 }

 @Override
 public int getCount() {
     return categories.size();
 }

 @Override
 public CharSequence getPageTitle(int position) {
     return arlst_cat_name.get(position);
 }
}
