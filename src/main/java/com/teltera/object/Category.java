/*
 * Holds a product category's id, name, image path and product list. image_path has a setter but no
 * getter here, so it can be written but not read through this class. products is null until
 * setProducts runs and is returned by reference.
 */
package com.teltera.object;

import java.util.ArrayList;

/**
 * A product category and the products listed under it.
 */
public class Category {
    private int cat_id;
    private String cat_name;
    private String image_path;
    private ArrayList<Product> products;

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

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
