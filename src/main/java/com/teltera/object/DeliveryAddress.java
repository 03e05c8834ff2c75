/*
 * Holds ten address fields, each a String with a getter and setter and no validation or parsing.
 * Every field is null until its setter runs, and values are returned exactly as stored.
 */
package com.teltera.object;

/**
 * A saved delivery address of the user; every value is a string as received.
 */
public class DeliveryAddress {
    /**
     * The id is text, so compare ids with equals, not ==.
     */
    private String id;
    private String name;
    /**
     * Kept as text, so leading zeros and any formatting characters survive.
     */
    private String phone;
    /**
     * Stored as a string, so a pincode with a leading zero keeps it.
     */
    private String pincode;
    private String address;
    private String locality;
    private String city;
    private String state;
    private String country;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
