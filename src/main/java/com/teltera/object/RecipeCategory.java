/*
 * Holds a category's id, name and the recipes listed under it as plain mutable fields.
 * getRecipes() returns the stored list itself, so a change made through it also changes the
 * category.
 */
package com.teltera.object;

import java.util.ArrayList;

/**
 * A recipe category and the recipes listed under it.
 */
public class RecipeCategory {
    private int cat_id;
    private String cat_name;
    private ArrayList<Recipe> recipes;

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(ArrayList<Recipe> recipes) {
        this.recipes = recipes;
    }
}
