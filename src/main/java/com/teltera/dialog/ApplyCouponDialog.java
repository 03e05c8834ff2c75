/*
 * Lets the user enter a coupon code and checks it with the server for one cart. newInstance stores
 * the user and cart ids as arguments, and onCreate restores them and opens the preferences store.
 * The apply button starts applyCoupan only when a connection is present and the field is not
 * empty. The task sends the logged-in user id from preferences, not the uid argument. On success
 * it pushes the new totals to the host context and closes; on refusal the server's message appears
 * as an error on the code field.
 */
package com.teltera.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.ShoppingCartItemAdapter;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCouponDialog extends DialogFragment {
    Context context;
    /**
     * coupan_code is copied from the field just before the task starts and is read by
     * doInBackground on the worker thread.
     */
    String uid,cid,coupan_code;
    TextView code;
    Button submit;
    MyPreferences myPreferences;
    public static ApplyCouponDialog newInstance(Context context, String uid, String cid) {
        ApplyCouponDialog f = new ApplyCouponDialog();
        Bundle args = new Bundle();

        args.putString("uid", uid);
        args.putString("cid", cid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        uid = getArguments().getString("uid");
        cid = getArguments().getString("cid");
        // Built after context is assigned because it is given that context.
        myPreferences = new MyPreferences(context);
    }
    String _resion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apply_coupon_dialog, container, false);

        code = (TextView) v.findViewById(R.id.edt_coupan_code);
        submit = (Button) v.findViewById(R.id.btn_apply_coupan_code);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalElements.isConnectingToInternet(context)){
                    _resion = code.getText().toString();
                    // Only an exactly empty field is refused; a code made of spaces is sent as
                    // typed.
                    if (code.getText().toString().equals("")){
                        code.setError("Please Enter Valid Coupon Code");
                    }else {
                        coupan_code = code.getText().toString();
                        new applyCoupan().execute();
                    }
                }else {
                    GlobalElements.showDialog(context);
                }
            }
        });

        return v;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment later replaces this content with the view from onCreateView, so the
        // coupon field and button are what the dialog shows.
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_cancle, null);
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.getWindow().setTitleColor(getResources().getColor(R.color.colorPrimary));
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return d;
    }

    public class Cancleorder extends AsyncTask<String,Void,JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(context);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunction uf =new UserFunction();
            return uf.Cancleorder(""+uid,cid,_resion);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                json.getString("ack_msg");
                int success = json.getInt("ack");

                InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                i.sendRequestCode(success);

                dismiss();
            } catch (JSONException e) {
                Log.e("<---rate-->", e.toString());
            }
        }
    }

    public interface InterfaceCommunicator {
        void sendRequestCode(int responseCode);
    }

    /**
     * Runs the coupon check off the main thread; the progress dialog stays up until the end of
     * onPostExecute.
     */
    public class applyCoupan extends AsyncTask<String,Void,JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("Please wait");
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            UserFunction uf = new UserFunction();
            // uinfo stays empty when no user is logged in, so the request then carries an empty
            // user id.
            String uinfo = "";
            if(myPreferences.IsLogin()){
                uinfo = myPreferences.GetPreferences("u_id");
                Log.i("==>UINFO<==", ""+uinfo);
            }

            // Prefixing with "" turns a null cid or code into the text "null" rather than passing
            // null.
            return uf.applyCoupan(uinfo,""+cid,""+coupan_code);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                int success = json.getInt("ack");
                if (success == 1){
                    // The context, which is the host activity, must implement
                    // ShoppingCartItemAdapter.Update; otherwise the cast throws, the catch logs
                    // it, and the dialog stays open.
                    ShoppingCartItemAdapter.Update update = (ShoppingCartItemAdapter.Update) context;
                    double sub_total = json.getDouble("sub_total");
                    double discount = json.getDouble("discount");
                    double shipping_charge = json.getDouble("shipping_charge");
                    double shipping_discount = json.getDouble("shipping_discount");
                    double grand_total = json.getDouble("final_total");

                    // sub_total fills both the first and second parameters; a response with
                    // sub_total 500 and discount 50 passes 500, 500, 50, then shipping charge,
                    // shipping discount and final_total as the grand total.
                    update.updateList(json.getDouble("sub_total"),sub_total,discount,shipping_charge,shipping_discount,grand_total);
                    Toast.makeText(context,json.getString("ack_msg"),Toast.LENGTH_SHORT).show();
                    dismiss();

                }else {
                    // The dialog stays open, so the user can edit the code and try again.
                    code.setError(json.getString("ack_msg"));
                }


            }catch (Exception e) {
                e.printStackTrace();
                Log.e("<--Payment list--->",e.toString());
            }
            // Placed after the try so the spinner closes on success, on refusal and when parsing
            // fails alike.
            pd.dismiss();
        }
    }

    public interface Update{
        void updateList(Double total,Double subTotal,Double discount,Double shippingCharge,Double shippingDiscount,Double grandTotal);
    }
}
