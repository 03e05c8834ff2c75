/*
 * Holds one product's catalog, pricing and order-line data and lets it be written to and rebuilt
 * from an Android Parcel. Values come in through the full constructor or the setters and go out
 * through the getters; arrays are stored and returned as the same references, not copies.
 * writeToParcel and readFromParcel must keep the same field order and types, because a parcel
 * carries no field names and CREATOR rebuilds each object by reading values back in the order they
 * were written.
 */
package com.teltera.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    int pid, favorite,orderitemstatus_slug;
    /**
     * orderitemstatus, notes, cart_item_id and orderitemstatus_slug are left out of the full
     * constructor and stay null or 0 until a setter or a parcel fills them.
     */
    String discount_price,orderitemstatus,notes,cart_item_id;
    /**
     * isDiscounted starts as "0" only for objects built with the empty constructor; the full
     * constructor and a parcel read overwrite it, so either can make it null.
     */
    String p_name,isDiscounted="0";
    String descr;
    String sku;
    String weight,price;
    String rate;
    String image_path;
    /**
     * Of these arrays, alt_img is the only one not written to a parcel.
     */
    String[] ingredient,alt_image,alt_img,pricing_id,pricing_gram,pricing_price,pricing_mrp;
    String type;
    public String getOrderitemstatus() {
        return orderitemstatus;
    }
    public void setOrderitemstatus(String orderitemstatus) {
        this.orderitemstatus = orderitemstatus;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCart_item_id() {
        return cart_item_id;
    }

    public void setCart_item_id(String cart_item_id) {
        this.cart_item_id = cart_item_id;
    }

    public int getOrderitemstatus_slug() {
        return orderitemstatus_slug;
    }

    public void setOrderitemstatus_slug(int orderitemstatus_slug) {
        this.orderitemstatus_slug = orderitemstatus_slug;
    }

    public String[] getPricing_id() {
        return pricing_id;
    }

    public void setPricing_id(String[] pricing_id) {
        this.pricing_id = pricing_id;
    }

    public String[] getPricing_gram() {
        return pricing_gram;
    }

    public void setPricing_gram(String[] pricing_gram) {
        this.pricing_gram = pricing_gram;
    }

    public String[] getPricing_price() {
        return pricing_price;
    }

    public void setPricing_price(String[] pricing_price) {
        this.pricing_price = pricing_price;
    }

    public String[] getPricing_mrp() {
        return pricing_mrp;
    }

    public void setPricing_mrp(String[] pricing_mrp) {
        this.pricing_mrp = pricing_mrp;
    }

    public String getIsDiscounted() {
        return isDiscounted;
    }

    public void setIsDiscounted(String isDiscounted) {
        this.isDiscounted = isDiscounted;
    }

    public Product(){}
    /**
     * Sets every field except the four order fields; type, alt_img and favorite set here are not
     * parceled, so they are lost once the object crosses a parcel.
     */
    public Product(int pid, String p_name, String descr, String sku, String weight, String price, String discount_price, String rate, String image_path, String[] ingredient, String[] alt_image, String[] alt_img, String type, int favorite, String[] pricing_id, String[] pricing_gram, String[] pricing_price, String[] pricing_mrp,String isDiscounted) {
        this.pid = pid;
        this.p_name = p_name;
        this.descr = descr;
        this.sku = sku;
        this.weight = weight;
        this.price = price;
        this.discount_price = discount_price;
        this.rate = rate;
        this.image_path = image_path;
        this.ingredient = ingredient;
        this.alt_image = alt_image;
        this.alt_img = alt_img;
        this.type = type;
        this.favorite = favorite;
        this.pricing_id = pricing_id;
        this.pricing_gram = pricing_gram;
        this.pricing_price = pricing_price;
        this.pricing_mrp = pricing_mrp;
        this.isDiscounted = isDiscounted;
    }

    public String[] getAlt_img() {
        return alt_img;
    }

    public void setAlt_img(String[] alt_img) {
        this.alt_img = alt_img;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String[] getIngredient() {
        return ingredient;
    }

    public void setIngredient(String[] ingredient) {
        this.ingredient = ingredient;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String[] getAlt_image() {
        return alt_image;
    }

    public void setAlt_image(String[] alt_image) {
        this.alt_image = alt_image;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    /**
     * Chains to the empty constructor, then overwrites the fields from the parcel; CREATOR calls
     * this.
     */
    public Product(Parcel in) {
        this();
        readFromParcel(in);
    }
    /**
     * Reads in exactly the order writeToParcel writes: an int, eight strings, six string arrays,
     * two strings, an int and two strings. Reading out of step shifts every later value into the
     * wrong field or throws.
     */
    private void readFromParcel(Parcel in) {
        pid = in.readInt();
        p_name = in.readString();
        descr = in.readString();
        sku = in.readString();
        weight = in.readString();
        price = in.readString();
        discount_price = in.readString();
        rate = in.readString();
        image_path = in.readString();
        // A null array written by writeStringArray comes back as null here. alt_img, type and
        // favorite are never read, so a rebuilt product has them null, null and 0.
        ingredient=in.createStringArray();
        alt_image=in.createStringArray();
        pricing_id=in.createStringArray();
        pricing_gram=in.createStringArray();
        pricing_price=in.createStringArray();
        pricing_mrp=in.createStringArray();
        isDiscounted=in.readString();
        orderitemstatus=in.readString();
        orderitemstatus_slug=in.readInt();
        notes=in.readString();
        cart_item_id=in.readString();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used and every value is written unconditionally. Any field added here must be
     * read at the same position in readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeString(p_name);
        dest.writeString(descr);
        dest.writeString(sku);
        dest.writeString(weight);
        dest.writeString(price);
        dest.writeString(discount_price);
        dest.writeString(rate);
        dest.writeString(image_path);
        dest.writeStringArray(ingredient);
        dest.writeStringArray(alt_image);
        dest.writeStringArray(pricing_id);
        dest.writeStringArray(pricing_gram);
        dest.writeStringArray(pricing_price);
        dest.writeStringArray(pricing_mrp);
        dest.writeString(isDiscounted);
        dest.writeString(orderitemstatus);
        dest.writeInt(orderitemstatus_slug);
        dest.writeString(notes);
        dest.writeString(cart_item_id);
    }

    /**
     * Android looks up a static field with exactly this name to rebuild Product objects from a
     * parcel, including inside lists and arrays.
     */
    public static final Parcelable.Creator<Product> CREATOR
            = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        // Only allocates the array; its slots stay null until filled.
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
