/*
 * Runs the checkout screen for one cart. It collects a billing and delivery address, has the
 * server check a one-time code, shows the priced totals and then places the order. onCreate reads
 * the cart id and an optional pincode, city, state and country from the launch extras, prefills
 * the form from stored preferences and starts GetDeliveryAddress in get mode (list saved
 * addresses) or skip mode (price the cart at once). The address comes either from the form through
 * the save button or from a saved entry through BillingAddress; both copy it into the activity's
 * string fields and then run proccedPaymentPart1. Verifyotp and proccedPaymentPart2 follow, each
 * showing a blocking progress dialog, reading the server's ack and ack_msg and switching card
 * visibility to move the screen to its next stage.
 */
package com.teltera.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.MainActivity;
import com.teltera.R;
import com.teltera.adapter.DeliveryAddressAdapter;
import com.teltera.adapter.PincodeAdapter;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.DeliveryAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's callback so that a tap on a saved address in the list comes back to
 * BillingAddress.
 */
public class ProccedPaymentActivity extends AppCompatActivity implements DeliveryAddressAdapter.AdapterInterfaceCommunicator {
    MyPreferences myPreferences;
    EditText edt_name, edt_email, edt_phone, edt_address, edt_locality, edt_city, edt_state, edt_country, edt_security_code;
    /**
     * Cart id from the cid extra. Every cart-related server call sends it as a string, so cart 42
     * goes out as "42".
     */
    int cart_id;
    /**
     * These are the billing values that proccedPaymentPart1 sends, filled by getBillingDetail from
     * the form or by BillingAddress from a saved entry. aid stays empty until a saved address is
     * chosen with type 1, and it is sent with the rest either way.
     */
    String name, email, phone, address, pin, locality, city, state, country, aid = "";
    /**
     * pincode holds the launch extra, and whether it is empty decides if the extras or the
     * preferences prefill the location fields. otp holds the code typed for Verifyotp.
     */
    String pincode, otp;
    Button btn_save_billing_detail, btn_change_detail, btn_place_order, btn_order_history, btn_continue_shopping, btn_continue_code;
    TextView tv_grand_total, tv_shipping_charge, tv_shipping_discount, tv_discount, tv_subtotal, tv_tax, tv_resand_otp, add_new_address;
    /**
     * Stage cards switched by the tasks. c1 is hidden once totals or the placed order are shown,
     * and it is the scroll target when details are reopened. card_view_otp appears after part 1
     * succeeds, c2 and c3 appear with the totals, and c4 appears only after part 2 succeeds.
     */
    CardView c1, c2, c3, c4, card_view_otp;
    AutoCompleteTextView edt_pincode;
    /**
     * Scroll view around the form. Every visibility change in this class sets it opposite to
     * recycleview and shipping_address_linear, swapping form and saved-address list.
     */
    NestedScrollView nsv;

    DeliveryAddressAdapter adapter;
    LinearLayout shipping_address_linear;
    /**
     * Holds the saved addresses parsed in get mode and handed to DeliveryAddressAdapter; each
     * successful get response appends to it.
     */
    ArrayList<DeliveryAddress> data = new ArrayList<>();
    RecyclerView recycleview;


    /**
     * Created and registered in onResume, unregistered in onPause.
     */
    BroadcastReceiver receiver;
    /**
     * Supplies pincode suggestions; its suggestions list is read by position when one is picked.
     */
    PincodeAdapter pincodeAdapter;
    boolean flag = true;

    /**
     * Binds views, reads extras, prefills the form, wires the buttons and finally starts the
     * address load. The order matters: the pincode watcher is attached only after both prefills,
     * so those setText calls do not wipe city, state and country.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }
        setContentView(R.layout.activity_payment);
        myPreferences = new MyPreferences(this);


        nsv = (NestedScrollView) findViewById(R.id.nsv);
        recycleview = (RecyclerView) findViewById(R.id.payment_recycleview);
        shipping_address_linear = (LinearLayout) findViewById(R.id.payment_shipping_address_linear);
        edt_name = (EditText) findViewById(R.id.signup_user);
        edt_email = (EditText) findViewById(R.id.signup_email);
        edt_pincode = (AutoCompleteTextView) findViewById(R.id.signup_pincode);
        edt_phone = (EditText) findViewById(R.id.signup_phone);
        edt_city = (EditText) findViewById(R.id.signup_city);
        edt_state = (EditText) findViewById(R.id.signup_state);
        edt_country = (EditText) findViewById(R.id.signup_country);
        edt_address = (EditText) findViewById(R.id.signup_address);
        edt_locality = (EditText) findViewById(R.id.signup_locality);
        edt_security_code = (EditText) findViewById(R.id.edt_security_code);
        c1 = (CardView) findViewById(R.id.card_view_1);
        card_view_otp = (CardView) findViewById(R.id.card_view_otp);
        c2 = (CardView) findViewById(R.id.card_view_2);
        c3 = (CardView) findViewById(R.id.card_view_3);
        c4 = (CardView) findViewById(R.id.card_view_4);
        tv_grand_total = (TextView) findViewById(R.id.tv_grandTotal);
        tv_shipping_charge = (TextView) findViewById(R.id.tv_shipping_charge);
        tv_shipping_discount = (TextView) findViewById(R.id.tv_shipping_discount);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_subtotal = (TextView) findViewById(R.id.tv_subtotal);
        tv_tax = (TextView) findViewById(R.id.tv_tax);

        tv_resand_otp = (TextView) findViewById(R.id.tv_resend_code);
        btn_save_billing_detail = (Button) findViewById(R.id.btn_save);
        btn_change_detail = (Button) findViewById(R.id.btn_change_detail);
        btn_place_order = (Button) findViewById(R.id.btn_place_order);
        btn_order_history = (Button) findViewById(R.id.btn_order_history);
        btn_continue_shopping = (Button) findViewById(R.id.btn_continue_shopping);
        btn_continue_code = (Button) findViewById(R.id.btn_continue_code);
        add_new_address = (TextView) findViewById(R.id.payment_shipping_add_new_btn);
        // Switches from the saved-address list to the form so a new address can be typed; the form
        // keeps whatever text it already holds.
        add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nsv.setVisibility(View.VISIBLE);
                recycleview.setVisibility(View.GONE);
                shipping_address_linear.setVisibility(View.GONE);
            }
        });

        // Missing extras or a missing action bar throw here and are only logged. In that case
        // cart_id stays 0 and setBillingDetail is skipped.
        try {
            Bundle b = getIntent().getExtras();
            cart_id = b.getInt("cid");
            pincode = b.getString("pincode");
            city = b.getString("city");
            state = b.getString("state");
            country = b.getString("country");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            // Runs before the pincode watcher exists, so the location fields it fills survive.
            setBillingDetail();
        } catch (Exception e) {
            e.printStackTrace();

        }
        pincodeAdapter = new PincodeAdapter(this);
        edt_pincode.setAdapter(pincodeAdapter);
        // Extras win over stored preferences. A non-empty pincode extra fills pincode, city, state
        // and country here, while setBillingDetail fills them from preferences only when it is
        // empty.
        if (!pincode.equals("")) {
            edt_pincode.setText("" + pincode);
            edt_city.setText(city);
            edt_state.setText(state);
            edt_country.setText(country);

        }
        // Picking a suggestion copies that suggestion's city, state and country into the form and
        // hides the keyboard; position indexes the adapter's current suggestions list.
        edt_pincode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    edt_city.setText("" + pincodeAdapter.suggestions.get(position).getCity());
                    edt_state.setText("" + pincodeAdapter.suggestions.get(position).getState());
                    edt_country.setText("" + pincodeAdapter.suggestions.get(position).getCountry());

                    InputMethodManager inputManager = (InputMethodManager) ProccedPaymentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(edt_pincode.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Any change to the pincode, typed or set in code, clears city, state and country. Those
        // three must therefore always be written after the pincode text.
        edt_pincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text

                edt_city.setText("");
                edt_state.setText("");
                edt_country.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Validates the form locally before any network call. Each failed check marks its own
        // field, so all errors show at once. For example, a 9-digit phone and a 40-character
        // address both get errors and nothing is sent.
        btn_save_billing_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local flag for this click; it shadows the field of the same name.
                boolean flag = true;
                String name = edt_name.getText().toString();
                String email = edt_email.getText().toString();
                String phone = edt_phone.getText().toString();
                String address = edt_address.getText().toString();
                String pin = edt_pincode.getText().toString();

                if (name == null || name.equals("")) {
                    flag = false;
                    edt_name.setError("Name Required!!");
                }
                if (email == null || email.equals("")) {
                    flag = false;
                    edt_email.setError("Email Required!!");
                }
                // Only lengths are checked: the phone needs at least 10 characters, the address at
                // least 50 and the pincode at least 5.
                if (phone == null || phone.toString().length() < 10) {
                    flag = false;
                    edt_phone.setError("Phone Required!!");
                }
                if (address == null || address.equals("") || address.toString().length() < 50) {
                    flag = false;
                    edt_address.setError("Address Required Minimum 50 Character !!");
                }
                if (pin == null || pin.equals("") || pin.toString().length() < 5) {
                    flag = false;
                    edt_pincode.setError("Pincode Required!!");
                }
                // Only when every check passes does getBillingDetail copy the form into the
                // fields, which proccedPaymentPart1 then sends. Without a connection a dialog is
                // shown instead.
                if (flag) {
                    if (GlobalElements.isConnectingToInternet(ProccedPaymentActivity.this)) {
                        getBillingDetail();
                        new proccedPaymentPart1().execute();

                    } else {
                        GlobalElements.showDialog(ProccedPaymentActivity.this);
                    }
                }
            }

        });
        // An empty code is rejected locally. Otherwise the text is kept in otp, which Verifyotp
        // reads in the background.
        btn_continue_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edt_security_code.getText().toString().equals("")) {
                    edt_security_code.setError("Please Enter Otp");
                } else {
                    otp = edt_security_code.getText().toString();
                    if (GlobalElements.isConnectingToInternet(ProccedPaymentActivity.this)) {
                        new Verifyotp().execute();

                    } else {
                        GlobalElements.showDialog(ProccedPaymentActivity.this);
                    }
                }

            }
        });
        // Resendotp reads the phone number currently in the form at the moment it runs.
        tv_resand_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Resendotp().execute();
            }
        });

        // Reopens the details for editing: shows save again, hides the code card and the totals
        // cards, re-enables the fields and clears any typed code. The next save therefore starts
        // again from part 1.
        btn_change_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_billing_detail.setVisibility(View.VISIBLE);

                // Posted so the scroll runs after the visibility changes are laid out and
                // c1.getTop() is current.
                nsv.post(new Runnable() {
                    public void run() {
                        nsv.scrollTo(0, c1.getTop());
                    }
                });
                card_view_otp.setVisibility(View.GONE);
                changeEnableBillingDetail(true);
                btn_change_detail.setVisibility(View.GONE);
                c2.setVisibility(View.GONE);
                c3.setVisibility(View.GONE);
                edt_security_code.setText("");
            }
        });
        // Sends only the user id and cart id; the address already went out with part 1 or skip
        // mode.
        btn_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new proccedPaymentPart2().execute();

            }
        });
        btn_order_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK drops this checkout and everything under it from the
                // back stack, so Back from the history screen cannot return here. activity_type is
                // passed as the string "1".
                Intent i = new Intent(ProccedPaymentActivity.this, OrderHistory.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("activity_type", "1");
                startActivity(i);
                finish();
            }
        });
        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back-stack reset as above, but returning to the main screen.
                Intent i = new Intent(ProccedPaymentActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });


        // company users skip the address step
        if (myPreferences.GetPreferences("isCompanyUser").equals("1")) {
            // Skip mode sends the cart id instead of loading saved addresses, and on success it
            // shows the totals straight away.
            new GetDeliveryAddress().execute("skip");
        } else {
            new GetDeliveryAddress().execute("get");
        }
    }

    /**
     * Locks or unlocks all nine billing fields together and leaves the code field alone. It is
     * called with false after part 1 succeeds and with true when details are reopened.
     */
    private void changeEnableBillingDetail(boolean enable) {
        if (enable) {
            edt_name.setEnabled(true);
            edt_email.setEnabled(true);
            edt_phone.setEnabled(true);
            edt_pincode.setEnabled(true);
            edt_address.setEnabled(true);
            edt_locality.setEnabled(true);
            edt_city.setEnabled(true);
            edt_state.setEnabled(true);
            edt_country.setEnabled(true);
        } else {
            edt_name.setEnabled(false);
            edt_email.setEnabled(false);
            edt_phone.setEnabled(false);
            edt_pincode.setEnabled(false);
            edt_address.setEnabled(false);
            edt_locality.setEnabled(false);
            edt_city.setEnabled(false);
            edt_state.setEnabled(false);
            edt_country.setEnabled(false);
        }

    }

    /**
     * Prefills the form from stored preferences. Name, email, phone, address and locality always
     * come from preferences; the four location fields do so only when the pincode extra is empty.
     */
    private void setBillingDetail() {
        try {

            edt_name.setText(myPreferences.GetPreferences("u_name"));
            edt_email.setText(myPreferences.GetPreferences("u_email"));
            edt_phone.setText(myPreferences.GetPreferences("u_phone"));
            if (pincode.equals("")) {
                edt_pincode.setText(myPreferences.GetPreferences("u_pincode"));
                edt_city.setText(myPreferences.GetPreferences("u_city"));
                edt_state.setText(myPreferences.GetPreferences("u_state"));
                edt_country.setText(myPreferences.GetPreferences("u_country_name"));
            }
            edt_address.setText(myPreferences.GetPreferences("u_address"));
            edt_locality.setText(myPreferences.GetPreferences("u_locality"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current form text into the fields that part 1 sends and that the code tasks read
     * for the phone. It overwrites values BillingAddress set earlier but leaves aid unchanged.
     */
    private void getBillingDetail() {
        try {
            name = edt_name.getText().toString();
            email = edt_email.getText().toString();
            phone = edt_phone.getText().toString();
            pin = edt_pincode.getText().toString();
            address = edt_address.getText().toString();
            locality = edt_locality.getText().toString();
            city = edt_city.getText().toString();
            state = edt_state.getText().toString();
            country = edt_country.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Loads the user's saved addresses, or in skip mode prices the cart without an address step.
     * The mode string given to execute is kept in a field so onPostExecute takes the matching
     * branch.
     */
    public class GetDeliveryAddress extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;
        String mode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it. The dismiss
            // comes after the catch, so a parse error still closes it.
            pd = new ProgressDialog(ProccedPaymentActivity.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // args[0] must be present. Only get and skip do any work; any other value returns
            // null, and onPostExecute then only dismisses the dialog.
            mode = args[0];

            if (mode.equals("get")) {

                UserFunction uf = new UserFunction();
                String uid = "";
                // Without a login the uid is sent as an empty string.
                if (myPreferences.IsLogin()) {
                    uid = myPreferences.GetPreferences("u_id");
                    Log.i("==>UINFO<==", "" + uid);
                }
                return uf.GetDeliveryAddress(uid);
            } else if (mode.equals("skip")) {
                UserFunction uf = new UserFunction();
                String uid = "";
                if (myPreferences.IsLogin()) {
                    uid = myPreferences.GetPreferences("u_id");
                    Log.i("==>UINFO<==", "" + uid);
                }
                return uf.SkipCartAddress(uid, "" + cart_id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // In get mode, ack 1 shows the list and builds the adapter; any other ack falls
                // back to the form.
                if (mode.equals("get")) {
                    if (json.getInt("ack") == 1) {

                        nsv.setVisibility(View.GONE);
                        recycleview.setVisibility(View.VISIBLE);
                        shipping_address_linear.setVisibility(View.VISIBLE);


                        // Each field is read with getString, so an entry missing a key throws. The
                        // remaining entries are then not added and the adapter is not set.
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);
                            DeliveryAddress da = new DeliveryAddress();
                            da.setId("" + c.getString("id"));
                            da.setName("" + c.getString("name"));
                            da.setPhone("" + c.getString("phone"));
                            da.setPincode("" + c.getString("pincode"));
                            da.setAddress("" + c.getString("address"));
                            da.setLocality("" + c.getString("locality"));
                            da.setCity("" +
                                    c.getString("city"));
                            da.setState("" + c.getString("state"));
                            da.setCountry("" + c.getString("country"));
                            // The email is taken from the logged-in user's preferences, not from
                            // the response.
                            da.setEmail("" + myPreferences.GetPreferences("u_email"));
                            data.add(da);
                        }


                        adapter = new DeliveryAddressAdapter(ProccedPaymentActivity.this, data);

                        recycleview.setAdapter(adapter);

                        // Vertical, non-reversed list.
                        recycleview.setLayoutManager(new LinearLayoutManager(ProccedPaymentActivity.this, LinearLayoutManager.VERTICAL, false));

                    } else {

                        nsv.setVisibility(View.VISIBLE);
                        recycleview.setVisibility(View.GONE);
                        shipping_address_linear.setVisibility(View.GONE);
                    }
                } else if (mode.equals("skip")) {
                    // Success hides the form card c1 and jumps straight to the totals, the same
                    // display that Verifyotp produces after a code check.
                    if (json.getInt("ack") == 1) {
                        nsv.setVisibility(View.VISIBLE);
                        recycleview.setVisibility(View.GONE);
                        shipping_address_linear.setVisibility(View.GONE);
                        card_view_otp.setVisibility(View.GONE);
                        String sub_total = json.getString("sub_total");
                        String shipping_charge = json.getString("shipping_charge");
                        String shipping_discount = json.getString("shipping_discount");
                        // The tax value is read but not displayed. The call still requires the
                        // key, so a response without tax throws before any totals are set.
                        json.getString("tax");
                        String final_total = json.getString("final_total");
                        // Amounts are shown as the server's strings behind a currency sign. For
                        // example, a sub_total of "250" displays as the sign followed by 250, and
                        // the charge, discounts and total get + or - prefixes.
                        tv_subtotal.setText("\u20B9" + sub_total);
                        tv_shipping_charge.setText("+ \u20B9" + shipping_charge);
                        tv_shipping_discount.setText("- \u20B9" + shipping_discount);
                        tv_discount.setText("- \u20B9 " + json.getString("discount"));
                        tv_grand_total.setText("\u20B9" + final_total);


                        btn_save_billing_detail.setVisibility(View.GONE);
                        // Posted so c2.getBottom() is read after the cards become visible and are
                        // laid out.
                        nsv.post(new Runnable() {
                            public void run() {
                                nsv.scrollTo(0, c2.getBottom());
                            }
                        });
                        c1.setVisibility(View.GONE);
                        c2.setVisibility(View.VISIBLE);
                        c3.setVisibility(View.VISIBLE);
                        Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }

    /**
     * First checkout step. It sends the billing fields, cart id and aid, and on ack 1 locks the
     * form and shows the code card. Callers must fill the fields first, through getBillingDetail
     * or BillingAddress.
     */
    public class proccedPaymentPart1 extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProccedPaymentActivity.this);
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
            // Reads the activity's fields on the background thread; they were set on the UI thread
            // before execute.
            return uf.place_order_part_1(uid, "" + cart_id, name, email, phone, pin, address, locality, city, state, country, aid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // ack 1 means accepted. 2 puts ack_msg on the pincode field, 3 puts it on the
                // phone field, and anything else shows it as a toast.
                int success = json.getInt("ack");
                if (success == 1) {


                    nsv.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                    shipping_address_linear.setVisibility(View.GONE);
                    card_view_otp.setVisibility(View.VISIBLE);
                    // Clears any pincode error left by an earlier ack 2.
                    edt_pincode.setError(null);

                    changeEnableBillingDetail(false);
                    btn_change_detail.setVisibility(View.VISIBLE);
                    btn_save_billing_detail.setVisibility(View.GONE);

                    nsv.post(new Runnable() {
                        public void run() {
                            nsv.scrollTo(0, card_view_otp.getBottom());
                        }
                    });

                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                } else if (success == 2) {

                    // The form is shown again so the error is visible even when the attempt came
                    // from a saved address.
                    edt_pincode.setError(json.getString("ack_msg"));
                    nsv.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                    shipping_address_linear.setVisibility(View.GONE);
                } else if (success == 3) {
                    edt_phone.setError(json.getString("ack_msg"));
                    nsv.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                    shipping_address_linear.setVisibility(View.GONE);
                } else {
                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }

    /**
     * Asks the server to resend the code to the phone in the form; both outcomes just toast
     * ack_msg.
     */
    public class Resendotp extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProccedPaymentActivity.this);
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
            // Reloads phone from the form before it is sent.
            getBillingDetail();
            return uf.Resandcartotp(uid, "" + phone);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json.getInt("ack") == 1) {
                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }

    /**
     * Checks the typed code against this cart and phone. On ack 1 it hides the code card and shows
     * the totals with c2 and c3.
     */
    public class Verifyotp extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProccedPaymentActivity.this);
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
            getBillingDetail();
            // otp was set by the continue button before execute.
            return uf.Verifycartcode(uid, "" + phone, "" + otp, "" + cart_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json.getInt("ack") == 1) {


                    card_view_otp.setVisibility(View.GONE);

                    String sub_total = json.getString("sub_total");
                    String shipping_charge = json.getString("shipping_charge");
                    String shipping_discount = json.getString("shipping_discount");
                    // As in skip mode, tax must be present even though it is not shown.
                    json.getString("tax");
                    String final_total = json.getString("final_total");
                    tv_subtotal.setText("\u20B9" + sub_total);
                    tv_shipping_charge.setText("+ \u20B9" + shipping_charge);
                    tv_shipping_discount.setText("- \u20B9" + shipping_discount);
                    tv_discount.setText("- \u20B9 " + json.getString("discount"));
                    tv_grand_total.setText("\u20B9" + final_total);
                    // Save stays hidden while the change button shown by part 1 remains, so
                    // details can still be reopened.
                    btn_save_billing_detail.setVisibility(View.GONE);
                    nsv.post(new Runnable() {
                        public void run() {
                            nsv.scrollTo(0, c2.getBottom());
                        }
                    });
                    c2.setVisibility(View.VISIBLE);
                    c3.setVisibility(View.VISIBLE);


                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }

    /**
     * Final step: asks the server to place the order for cart_id. On ack 1 it hides c1 to c3 and
     * shows c4; otherwise it only toasts ack_msg.
     */
    public class proccedPaymentPart2 extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProccedPaymentActivity.this);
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
            // Refreshes the form fields, though only uid and cart id are sent.
            getBillingDetail();
            return uf.place_order_part_2(uid, "" + cart_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {

                if (json.getInt("ack") == 1) {

                    c1.setVisibility(View.GONE);
                    c2.setVisibility(View.GONE);
                    c3.setVisibility(View.GONE);
                    c4.setVisibility(View.VISIBLE);

                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProccedPaymentActivity.this, json.getString("ack_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->", e.toString());
            }
            pd.dismiss();
        }
    }


    /**
     * The action-bar Up arrow closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {// for back button functionality
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh receiver is made on every resume because onPause unregisters the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // fills in the OTP from an incoming SMS
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle b = intent.getExtras();
                    // Extras must hold sender and message, and the sender must contain the marker
                    // after its first character. The first six characters of the message become
                    // the code, so a message starting 482913 fills 482913.
                    if (b.getString("sender").indexOf("ZAYKAA") > 0) {
                        String otp = b.getString("message").substring(0, 6);
                        edt_security_code.setText("" + otp);
                        // Stops lower-priority receivers of an ordered broadcast from also getting
                        // this message.
                        this.abortBroadcast();
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // Priority orders only receivers of ordered broadcasts; 1 places this one ahead of
            // those at the default 0.
            intentFilter.setPriority(1);
            intentFilter.addAction("com.teltera.reciver.onMessageReceived");
            registerReceiver(receiver, intentFilter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each resume holds exactly one receiver.
        unregisterReceiver(receiver);
    }

    /**
     * Adapter callback for a saved address. Type 1 uses the address as is: it sets aid and every
     * billing field, mirrors them in the form and starts part 1 at once. Any other type copies the
     * address into the form only and shows the form for editing, so aid and the fields wait for
     * save.
     */
    @Override
    public void BillingAddress(DeliveryAddress delivery_data, int type) {
        try {

            if (type == 1) {
                aid = delivery_data.getId();
                name = delivery_data.getName();
                email = delivery_data.getEmail();
                phone = delivery_data.getPhone();
                pin = delivery_data.getPincode();
                address = delivery_data.getAddress();
                locality = delivery_data.getLocality();
                city = delivery_data.getCity();
                state = delivery_data.getState();
                country = delivery_data.getCountry();

                edt_name.setText(delivery_data.getName());
                edt_email.setText(delivery_data.getEmail());
                edt_phone.setText(delivery_data.getPhone());
                // Setting the pincode fires the watcher that clears city, state and country, which
                // is why those three are written after it.
                edt_pincode.setText(delivery_data.getPincode());
                edt_address.setText(delivery_data.getAddress());
                edt_locality.setText(delivery_data.getLocality());
                edt_city.setText(delivery_data.getCity());
                edt_state.setText(delivery_data.getState());
                edt_country.setText(delivery_data.getCountry());
                // No local validation runs on this path; bad input is reported only through part
                // 1's ack values.
                new proccedPaymentPart1().execute();
            } else {
                edt_name.setText(delivery_data.getName());
                edt_email.setText(delivery_data.getEmail());
                edt_phone.setText(delivery_data.getPhone());
                // Same order as above: the pincode goes before the location fields so the watcher
                // does not clear them.
                edt_pincode.setText(delivery_data.getPincode());
                edt_address.setText(delivery_data.getAddress());
                edt_locality.setText(delivery_data.getLocality());
                edt_city.setText(delivery_data.getCity());
                edt_state.setText(delivery_data.getState());
                edt_country.setText(delivery_data.getCountry());
                nsv.setVisibility(View.VISIBLE);
                recycleview.setVisibility(View.GONE);
                shipping_address_linear.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
