/*
 * Holds a cart or order as plain fields: an id, money amounts as doubles, date, status and notes
 * as strings, and its CartItem list. Getters and setters store and return values with no checks
 * and no derived amounts. grandtotal is kept as given rather than computed from the other amounts.
 * The item list is null until setCartItems runs and is returned by reference.
 */
package com.teltera.object;

import java.util.ArrayList;

/**
 * A cart or a placed order with its items and totals.
 */
public class Cart {
    private int cart_id;
    /**
     * Stored as given; setting it does not change grandtotal.
     */
    private double sub_total;
    // Public because the cart screen reads it directly to decide whether the coupon is applied.
    public double discount;
    private double total_ship_charge;
    private double shipping_discount;
    /**
     * Independent of sub_total, discount and the shipping amounts; it changes only through
     * setGrandtotal.
     */
    private double grandtotal;
    /**
     * Date text is kept exactly as set; nothing here parses or formats it.
     */
    private String orderDate;
    private String orderstatus;
    private String notes;
    /**
     * Null until set. The same list object is returned, so changes made by a caller show up in the
     * cart.
     */
    private ArrayList<CartItem> cartItems;

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public double getSub_total() {
        return sub_total;
    }

    public void setSub_total(double sub_total) {
        this.sub_total = sub_total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTotal_ship_charge() {
        return total_ship_charge;
    }

    public void setTotal_ship_charge(double total_ship_charge) {
        this.total_ship_charge = total_ship_charge;
    }

    public double getShipping_discount() {
        return shipping_discount;
    }

    public void setShipping_discount(double shipping_discount) {
        this.shipping_discount = shipping_discount;
    }

    public double getGrandtotal() {
        return grandtotal;
    }

    public void setGrandtotal(double grandtotal) {
        this.grandtotal = grandtotal;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.cartItems = cartItems;
    }
}
