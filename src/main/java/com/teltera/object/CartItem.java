package com.teltera.object;

/**
 * One line of a cart: its id, the cart it belongs to, the quantity as received and the product.
 */
public class CartItem {
    private int id;
    private int cart_id;
    private String qty;
    private Product product;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
