/*
 * Holds one price option of a product. Its four string fields are set only by the public
 * constructor, and there are no setters. As a Parcelable it writes id, gram, price and mrp in that
 * order, and the private Parcel constructor reads them back in the same order through CREATOR.
 */
package com.teltera.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One price option of a product: its pricing id, pack size, selling price and MRP, all as received.
 */
public class PricingModel implements Parcelable {
    private String id;
    private String gram;
    private String price;
    private String mrp;

    public PricingModel(String id, String gram, String price, String mrp) {
        this.id = id;
        this.gram = gram;
        this.price = price;
        this.mrp = mrp;
    }

    public String getId() {
        return id;
    }

    public String getGram() {
        return gram;
    }

    public String getPrice() {
        return price;
    }

    public String getMrp() {
        return mrp;
    }

    /**
     * Since all four values are strings, swapping two reads here would silently exchange their
     * values instead of failing.
     */
    private PricingModel(Parcel in) {
        id = in.readString();
        gram = in.readString();
        price = in.readString();
        mrp = in.readString();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(gram);
        dest.writeString(price);
        dest.writeString(mrp);
    }

    /**
     * Android finds this public static field named CREATOR by reflection when it rebuilds a
     * PricingModel or an array of them from a Parcel.
     */
    public static final Parcelable.Creator<PricingModel> CREATOR
            = new Parcelable.Creator<PricingModel>() {
        public PricingModel createFromParcel(Parcel in) {
            return new PricingModel(in);
        }

        public PricingModel[] newArray(int size) {
            return new PricingModel[size];
        }
    };
}
