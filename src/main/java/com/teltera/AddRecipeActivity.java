/*
 * Hosts the recipe form and the recipe's image page in a tabbed pager. onCreate reads the int
 * extra "type" and builds the pager adapter, passing the shared GlobalElements.recipe only when
 * type is 1. It then binds the tab strip to the pager. After saving, the form fragment calls back
 * through AddRacipe and the pager moves to index 1. The up arrow just finishes the activity.
 */
package com.teltera;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.teltera.adapter.AddRecipePagerAdapter;
import com.teltera.fragment.AddRecipeFragment;

/**
 * Adds a recipe (type 0) or edits GlobalElements.recipe (type 1): the recipe form, then its images.
 */
public class AddRecipeActivity extends AppCompatActivity implements AddRecipeFragment.Interfacecommunitator {

    ViewPager viewPager;
    PagerSlidingTabStrip tabsStrip;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recipe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // The caller must supply the extras bundle; any type other than 1 takes the add path and
        // builds the adapter with no recipe.
        type = getIntent().getExtras().getInt("type");
        viewPager = (ViewPager) findViewById(R.id.pager_add_recipe);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        if (type == 1) {
            // Edit mode hands over whatever recipe GlobalElements holds at this moment, so the
            // starting screen must set it before launching.
            viewPager.setAdapter(new AddRecipePagerAdapter(getSupportFragmentManager(), type, GlobalElements.recipe));
        } else {
            viewPager.setAdapter(new AddRecipePagerAdapter(getSupportFragmentManager(), type));
        }
        // Bound after setAdapter so the strip can build its tabs from the adapter.
        tabsStrip.setViewPager(viewPager);
    }

    /**
     * Called after the recipe is added or updated: moves on to the image page.
     */
    @Override
    public void AddRacipe(int i) {
        // The argument is ignored; every call lands on index 1.
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
