package com.teltera.object;

/**
 * A pincode suggestion with the place it belongs to. toString() gives the pincode, which is the
 * text a suggestion list shows and puts into the field.
 */
public class SuggestGetSet {
    private String id;
    private String pincode;
    private String area;
    private String city;
    private String state;
    private String country;

    public SuggestGetSet(String id, String pincode, String area, String city, String state, String country) {
        this.id = id;
        this.pincode = pincode;
        this.area = area;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public String getPincode() {
        return pincode;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return pincode;
    }
}
