/*
 * Holds a mutable recipe with getters and setters. It is Parcelable, so it can travel in Bundles,
 * such as the "recipes" list that RecipeCategoryFragment reads. writeToParcel writes two ints,
 * then eleven strings, then three string arrays. The private Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order.
 */
package com.teltera.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recipe carried between Android components as a Parcelable; times, rate and status stay strings
 * as received.
 */
public class Recipe implements Parcelable {
    /**
     * rid is the key RecipeCategoryFragment uses, with ==, to swap a returned recipe back into its
     * list. favorite is stored as given.
     */
    private int rid, favorite;
    private String r_name;
    private String type;
    private String preparation_steps;
    private String cooking_time;
    private String image_path;
    private String recipe_type;
    private String difficulty;
    private String preparation_time;
    private String rate;
    private String recipe_status;
    private String recipe_status_slug;
    /**
     * The constructor and setters store these arrays by reference, and the getters return them the
     * same way, so later changes to an array show in the recipe.
     */
    private String[] steps, material, alt_img;

    /**
     * Leaves both ints at 0 and every other field null, ready to be filled through the setters.
     */
    public Recipe() {}

    /**
     * This constructor leaves recipe_status and recipe_status_slug null; set them with the setters.
     */
    public Recipe(int rid, String r_name, String type, String preparation_steps, String cooking_time, String[] steps, String image_path, String[] material, String[] alt_img, String recipe_type, String difficulty, String preparation_time, String rate, int favorite) {
        this.rid = rid;
        this.r_name = r_name;
        this.type = type;
        this.preparation_steps = preparation_steps;
        this.cooking_time = cooking_time;
        this.steps = steps;
        this.image_path = image_path;
        this.material = material;
        this.alt_img = alt_img;
        this.recipe_type = recipe_type;
        this.difficulty = difficulty;
        this.preparation_time = preparation_time;
        this.rate = rate;
        this.favorite = favorite;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getR_name() {
        return r_name;
    }

    public void setR_name(String r_name) {
        this.r_name = r_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreparation_steps() {
        return preparation_steps;
    }

    public void setPreparation_steps(String preparation_steps) {
        this.preparation_steps = preparation_steps;
    }

    public String getCooking_time() {
        return cooking_time;
    }

    public void setCooking_time(String cooking_time) {
        this.cooking_time = cooking_time;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getRecipe_type() {
        return recipe_type;
    }

    public void setRecipe_type(String recipe_type) {
        this.recipe_type = recipe_type;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getPreparation_time() {
        return preparation_time;
    }

    public void setPreparation_time(String preparation_time) {
        this.preparation_time = preparation_time;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRecipe_status() {
        return recipe_status;
    }

    public void setRecipe_status(String recipe_status) {
        this.recipe_status = recipe_status;
    }

    public String getRecipe_status_slug() {
        return recipe_status_slug;
    }

    public void setRecipe_status_slug(String recipe_status_slug) {
        this.recipe_status_slug = recipe_status_slug;
    }

    public String[] getSteps() {
        return steps;
    }

    public void setSteps(String[] steps) {
        this.steps = steps;
    }

    public String[] getMaterial() {
        return material;
    }

    public void setMaterial(String[] material) {
        this.material = material;
    }

    public String[] getAlt_img() {
        return alt_img;
    }

    public void setAlt_img(String[] alt_img) {
        this.alt_img = alt_img;
    }

    /**
     * Reads must follow writeToParcel exactly, field for field and type for type.
     */
    private Recipe(Parcel in) {
        // Reads the ints first because writeToParcel writes rid and favorite before any string.
        rid = in.readInt();
        favorite = in.readInt();
        r_name = in.readString();
        type = in.readString();
        preparation_steps = in.readString();
        cooking_time = in.readString();
        image_path = in.readString();
        recipe_type = in.readString();
        difficulty = in.readString();
        preparation_time = in.readString();
        rate = in.readString();
        // readString returns null when null was written, so an unset status or slug stays null
        // after a round trip.
        recipe_status = in.readString();
        recipe_status_slug = in.readString();
        // createStringArray gives back null for an array written as null, so missing steps,
        // material or alt_img stay null rather than becoming empty.
        steps = in.createStringArray();
        material = in.createStringArray();
        alt_img = in.createStringArray();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout. A new field needs a write here and a read at the same
     * position in the Parcel constructor; otherwise every later field is read from the wrong
     * place.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rid);
        dest.writeInt(favorite);
        dest.writeString(r_name);
        dest.writeString(type);
        dest.writeString(preparation_steps);
        dest.writeString(cooking_time);
        dest.writeString(image_path);
        dest.writeString(recipe_type);
        dest.writeString(difficulty);
        dest.writeString(preparation_time);
        dest.writeString(rate);
        dest.writeString(recipe_status);
        dest.writeString(recipe_status_slug);
        // writeStringArray accepts null arrays, so a recipe built with the no-arg constructor can
        // be parcelled as it is.
        dest.writeStringArray(steps);
        dest.writeStringArray(material);
        dest.writeStringArray(alt_img);
    }

    /**
     * Android finds this public static field named CREATOR by reflection. It is what
     * getParcelableArrayList uses to rebuild each Recipe.
     */
    public static final Parcelable.Creator<Recipe> CREATOR
            = new Parcelable.Creator<Recipe>() {
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}
