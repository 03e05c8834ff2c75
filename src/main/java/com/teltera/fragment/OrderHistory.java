/*
 * Activity that lists the signed-in user's orders and lets a placed order be cancelled. Each
 * onStart runs getOrderHistory, which reads the user id from MyPreferences and fetches the orders
 * off the UI thread. It then parses each one into an Order and swaps the results into the list it
 * shares with OrderAdapter. Tapping a row opens CartDetailActivity for that cart, and the Cancel
 * button opens CancelorderDialog, whose callback with code 1 reloads the list. Back and Up both go
 * through goBack.
 */
package com.teltera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.MainActivity;
import com.teltera.R;
import com.teltera.dialog.CancelorderDialog;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's orders, newest first. A row opens the order's detail; a placed order can be cancelled.
 */
public class OrderHistory extends AppCompatActivity implements CancelorderDialog.InterfaceCommunicator {

    ListView lv_orders;
    TextView tv_empty;
    MyPreferences myPreferences;
    /**
     * Owned by the activity and read directly by OrderAdapter; only onPostExecute replaces its
     * contents, always on the UI thread.
     */
    ArrayList<Order> orders = new ArrayList<>();
    OrderAdapter adapter;
    /**
     * "1" when opened after checkout with the task cleared: going back then leads home.
     */
    String activity_type;

    /**
     * One row of the server's result, holding just the fields the list shows or needs.
     */
    static class Order {
        int cart_id;
        String orderdate;
        String orderstatus;
        int orderstatus_slug;
        double finaltotal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colouring the status bar needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.activity_order_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        activity_type = getIntent().getStringExtra("activity_type");
        myPreferences = new MyPreferences(this);
        lv_orders = (ListView) findViewById(R.id.lv_order_history);
        tv_empty = (TextView) findViewById(R.id.order_history_empty);
        adapter = new OrderAdapter(this);
        lv_orders.setAdapter(adapter);
        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(OrderHistory.this, CartDetailActivity.class);
                // CartDetailActivity reads the cart id as a String.
                i.putExtra("cid", "" + orders.get(position).cart_id);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every return, since the detail screen can cancel items.
        loadOrders();
    }

    private void loadOrders() {
        // Without a connection, a dialog is shown and the list keeps whatever it showed before.
        if (GlobalElements.isConnectingToInternet(OrderHistory.this)) {
            new getOrderHistory().execute();
        } else {
            GlobalElements.showDialog(OrderHistory.this);
        }
    }

    @Override
    public void sendRequestCode(int responseCode) {
        // Only code 1 triggers a reload; other codes are ignored.
        if (responseCode == 1) {
            loadOrders();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // After checkout the home screen is started before finishing, so the user lands there;
        // otherwise finishing returns to whatever opened this screen.
        if ("1".equals(activity_type)) {
            startActivity(new Intent(OrderHistory.this, MainActivity.class));
        }
        finish();
    }

    public class getOrderHistory extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(OrderHistory.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            return uf.getOrderHistory(myPreferences.GetPreferences("u_id"));
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // Rows are parsed into a new list first, so an error part-way through leaves the
                // shown orders untouched.
                ArrayList<Order> list = new ArrayList<>();
                if (json.getInt("ack") == 1) {
                    JSONArray result = json.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);
                        Order o = new Order();
                        o.cart_id = obj.getInt("cart_id");
                        o.orderdate = obj.getString("orderdate");
                        o.orderstatus = obj.getString("orderstatus");
                        o.orderstatus_slug = obj.getInt("orderstatus_slug");
                        o.finaltotal = obj.getDouble("finaltotal");
                        list.add(o);
                    }
                } else {
                    Toast.makeText(OrderHistory.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
                // Reached for any ack, so a failed ack clears the list and the empty view appears
                // along with the server's message.
                orders.clear();
                orders.addAll(list);
                adapter.notifyDataSetChanged();
                // Set only after a reply has been handled, so the empty text stays hidden during
                // the first load.
                lv_orders.setEmptyView(tv_empty);
            } catch (Exception e) {
                // A missing field or a null reply throws and is only logged here, and the list
                // keeps its old rows.
                e.printStackTrace();
                Log.e("<--order history--->", e.toString());
            }
            // Dismissed outside the try, so the progress dialog closes even when parsing fails.
            pd.dismiss();
        }
    }

    /**
     * Reads the activity's orders list directly, so notifyDataSetChanged must follow any change to
     * that list.
     */
    public class OrderAdapter extends BaseAdapter {
        Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every field, including the cancel button's visibility, is set
            // on each call, so a reused row never keeps another order's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_order_history, parent, false);
            }
            // Final so that the click listener below uses this row's order; the total prints as a
            // plain double, so 250 appears as 250.0.
            final Order o = orders.get(position);
            ((TextView) convertView.findViewById(R.id.order_history_id)).setText("Order #" + o.cart_id);
            ((TextView) convertView.findViewById(R.id.order_history_date)).setText(o.orderdate);
            ((TextView) convertView.findViewById(R.id.order_history_status)).setText(o.orderstatus);
            ((TextView) convertView.findViewById(R.id.order_history_total)).setText("\u20B9 " + o.finaltotal);
            Button cancel = (Button) convertView.findViewById(R.id.order_history_cancel);
            // Only a placed order (slug 1) can still be cancelled.
            cancel.setVisibility(o.orderstatus_slug == 1 ? View.VISIBLE : View.GONE);
            // A new listener on each bind replaces the one left from the row's previous order.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart id goes as a String, as it does for the detail screen's extra.
                    CancelorderDialog.newInstance(OrderHistory.this, myPreferences.GetPreferences("u_id"), "" + o.cart_id)
                            .show(getSupportFragmentManager(), "");
                }
            });
            return convertView;
        }
    }
}
