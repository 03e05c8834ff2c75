/*
 * Shows a RecyclerView of cart items, each row with name, prices, weight, image and an editable
 * quantity, and sends quantity changes and removals to the server. Plus and minus open a row's
 * edit area and step the quantity. Update and the delete confirmation store the row's item and
 * position in shared adapter fields, then start an AsyncTask that calls UserFunction off the main
 * thread. On ack 1 the task changes the local list, rebinds the rows and passes the server totals
 * to the hosting Context through the Update interface.
 */
package com.teltera.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.CartItem;
import com.teltera.object.Product;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartItemAdapter extends RecyclerView.Adapter<ShoppingCartItemAdapter.ViewHolder> {
    /**
     * current_position, current_item, updated_qty and update_container_current describe the one
     * pending request. Click handlers set them before execute(), and the tasks read them later, so
     * a second request overwrites the first one's state.
     */
    int current_position;
    LinearLayout update_container_current;
    /**
     * Holds the quantity text exactly as typed in the row's EditText; no parsing or range check is
     * done here before updateQty sends it.
     */
    String updated_qty = "0";
    /**
     * Read on the background thread to decide whether a user id goes with the request.
     */
    MyPreferences myPreferences;
    private ArrayList<CartItem> cartItems;
    private Context context;
    private CartItem current_item;

    /**
     * The list is kept by reference, not copied, so the set and remove calls made by the tasks
     * also change the caller's list.
     */
    public ShoppingCartItemAdapter(Context context, ArrayList<CartItem> cartItems) {
        this.cartItems = cartItems;
        this.context = context;
        myPreferences = new MyPreferences(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_single_cart_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {


        Product p = cartItems.get(position).getProduct();
        viewHolder.tv_product_name.setText(p.getP_name());
        final String qty = cartItems.get(position).getQty();
        viewHolder.update_qty.setText(qty);
        // A recycled row may carry another item's open edit row.
        viewHolder.update_container.setVisibility(View.GONE);
        // Every bind overwrites current_item. The update and remove handlers set it again
        // before starting a task.
        current_item = cartItems.get(position);

        // The rs string resource is put in front of the raw price values, with no number
        // formatting.
        viewHolder.list_home_discount_price.setText(context.getResources().getString(R.string.rs) + p.getDiscount_price());
        viewHolder.list_home_price.setText(context.getResources().getString(R.string.rs) + p.getPrice());
        viewHolder.list_tv_home_weight.setText("" + p.getWeight());
        // product_def shows while the image loads and also when loading fails.
        Picasso.with(context).load(p.getImage_path()).error(R.drawable.product_def).placeholder(R.drawable.product_def).into(viewHolder.list_home_img);
        viewHolder.update_qty.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the field loses focus empty, its text goes back to the stored quantity; a typed or
        // stepped quantity stays for Update.
        viewHolder.update_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && viewHolder.update_qty.getText().toString().equals("")) {
                    viewHolder.update_qty.setText(qty);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Implemented by the Context given to the constructor. It is called on the main thread from
     * onPostExecute with the server's total_price, sub_total, discount, shipping_charge,
     * shipping_discount and final_total, in that order.
     */
    public interface Update {
        public void updateList(Double totalPrice, Double subTotal, Double discount, Double shippingCharge, Double shippingDiscount, Double grandTotal);
    }

    /**
     * Sends updated_qty for current_item. On ack 1 it stores the quantity locally, hides the
     * edit row and passes the server totals to the host.
     */
    public class updateQty extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("Please wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            UserFunction uf = new UserFunction();
            // uid stays empty when no user is logged in, and the request is still sent.
            String uid = "";

            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            // current_item and updated_qty are the values that btn_update stored before execute().
            return uf.updateQty(uid, "" + current_item.getId(), updated_qty);

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {

                // A null reply or a missing key throws into the catch below, which only logs. The
                // dialog is still dismissed afterwards.
                if (json.getInt("ack") == 1) {
                    Toast.makeText(context, "Item Qty Updated!!", Toast.LENGTH_SHORT).show();
                    // The row is found by the position saved at click time, not by the item id.
                    CartItem cartItem = cartItems.get(current_position);
                    cartItem.setQty(updated_qty);

                    cartItems.set(current_position, cartItem);
                    notifyDataSetChanged();
                    update_container_current.setVisibility(View.GONE);
                    // If the host Context does not implement Update, this cast throws and the
                    // catch logs it. The quantity change above is kept, but the totals are not
                    // passed on.
                    Update update = (Update) context;
                    double sub_total = json.getDouble("sub_total");
                    double discount = json.getDouble("discount");
                    double shipping_charge = json.getDouble("shipping_charge");
                    double shipping_discount = json.getDouble("shipping_discount");
                    double grand_total = json.getDouble("final_total");
                    update.updateList(json.getDouble("total_price"), sub_total, discount, shipping_charge, shipping_discount, grand_total);

                } else {
                    Toast.makeText(context, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--category list--->", e.toString());

            }
            // Runs after both success and failure, because the catch does not return.
            pd.dismiss();
        }
    }

    /**
     * Removes current_item on the server. On ack 1 it drops the row locally and passes the new
     * totals to the host.
     */
    public class removeCartItem extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            UserFunction uf = new UserFunction();
            String uid = "";

            if (myPreferences.IsLogin()) {
                uid = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", "" + uid);
            }
            // Only the item id is sent; the row position is used later, for the local removal.
            return uf.removeCartItem(uid, "" + current_item.getId());

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                int success = json.getInt("ack");
                if (success == 1) {
                    try {
                        // cart_count is optional in the reply. If it is missing, the global count
                        // keeps its old value and the removal still goes on.
                        GlobalElements.cart_item_count = json.getInt("cart_count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // remove(int) shifts later items up by one. current_position was taken when
                    // Yes was pressed, so it must still point at the same item.
                    cartItems.remove(current_position);

                    notifyDataSetChanged();

                    Update update = (Update) context;
                    double sub_total = json.getDouble("sub_total");
                    double discount = json.getDouble("discount");
                    double shipping_charge = json.getDouble("shipping_charge");
                    double shipping_discount = json.getDouble("shipping_discount");
                    double grand_total = json.getDouble("final_total");
                    update.updateList(json.getDouble("total_price"), sub_total, discount, shipping_charge, shipping_discount, grand_total);

                } else {
                    Toast.makeText(context, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--remove item list--->", e.toString());

            }
            pd.dismiss();
        }

    }

    /**
     * Looks up the row's views once. Its click listeners read getAdapterPosition when clicked, so
     * they act on whatever item the row is bound to at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        EditText update_qty;
        LinearLayout update_container;
        ImageView btn_add_to_cart;
        private TextView tv_product_name, list_home_discount_price, list_home_price, list_tv_home_weight;
        private ImageView list_home_img, iv_favorite;
        private TextView tv_plus, tv_minus, btn_update, btn_cancel;

        public ViewHolder(View view) {
            super(view);
            tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            update_qty = (EditText) view.findViewById(R.id.cart_Single_qty);
            list_home_discount_price = (TextView) view.findViewById(R.id.list_home_discount_price);
            btn_add_to_cart = (ImageView) view.findViewById(R.id.btn_add_to_cart);
            list_home_price = (TextView) view.findViewById(R.id.list_home_price);
            list_home_img = (ImageView) view.findViewById(R.id.list_home_img);
            update_container = (LinearLayout) view.findViewById(R.id.update_container);
            tv_plus = (TextView) view.findViewById(R.id.tv_plus);
            tv_minus = (TextView) view.findViewById(R.id.tv_minus);
            btn_update = (TextView) view.findViewById(R.id.btn_update);
            btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
            list_tv_home_weight = (TextView) view.findViewById(R.id.list_tv_home_weight);

            // An empty or unreadable quantity counts as 0 here.
            tv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update_container.setVisibility(View.VISIBLE);
                    int count = 1;
                    try {
                        // Example: text "3" becomes "4". Text that cannot be parsed leaves count
                        // at 1, so the field shows 1.
                        count = Integer.parseInt(update_qty.getText().toString()) + 1;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (count >= 1)
                        update_qty.setText("" + count);
                }
            });

            tv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update_container.setVisibility(View.VISIBLE);
                    // count starts at 0, so text that cannot be parsed changes nothing. From "1"
                    // the result is 0, which fails the check below, so this button never takes the
                    // quantity below 1. Example: "3" becomes "2".
                    int count = 0;
                    try {
                        count = Integer.parseInt(update_qty.getText().toString()) - 1;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (count >= 1)
                        update_qty.setText("" + count);

                }
            });

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These four fields must be set before execute(), since the task reads them
                    // only later, on and after the background thread.
                    current_item = cartItems.get(getAdapterPosition());
                    current_position = getAdapterPosition();
                    updated_qty = update_qty.getText().toString();
                    update_container_current = update_container;
                    new updateQty().execute();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel restores the stored quantity and drops any stepped or typed value.
                    String qty = cartItems.get(getAdapterPosition()).getQty();
                    update_qty.setText("" + qty);
                    update_container.setVisibility(View.GONE);
                }
            });

            // Tapping this image opens the delete confirmation.
            btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection, GlobalElements.showDialog is shown instead and nothing
                    // is sent.
                    if (GlobalElements.isConnectingToInternet(context)) {
                        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                                context);
                        // Setting Dialog Title
                        alertDialog2.setTitle("Are you sure you want to this item delete?");
                        // Setting Positive "Yes" Btn
                        alertDialog2
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {


                                                // The position is read when Yes is pressed, not when
                                                // the icon was tapped.
                                                current_item = cartItems.get(getAdapterPosition());
                                                current_position = getAdapterPosition();
                                                // A user who is not logged in gets a toast and no
                                                // request is made; the local list is left as it is.
                                                if (myPreferences.IsLogin()) {
                                                    new removeCartItem().execute();
                                                } else {
                                                    Toast.makeText(context.getApplicationContext(), "Please LoginActivity to remove product from cart!!!", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                        // Setting Negative "NO" Btn
                        alertDialog2.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        // Showing Alert Dialog
                        alertDialog2.create().show();

                    } else {
                        GlobalElements.showDialog(context);
                    }
                }
            });


        }
    }
}
