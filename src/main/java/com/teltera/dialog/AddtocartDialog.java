/*
 * Shows a product's price options as a list dialog and adds the chosen one to the cart.
 * newInstance packs the user and product ids, the options and a discount flag into arguments, and
 * onCreate reads them back. onCreateView fills the list and preselects the first option, and the
 * submit button runs addToCart on a background thread. The chosen option's id is kept in priceid:
 * row taps overwrite it and the task reads it. On success the global cart count is refreshed and
 * the host activity is told through InterfaceCommunicator.
 */
package com.teltera.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.PricingModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddtocartDialog extends DialogFragment {
    Dialog d;
    Context context;
    /**
     * priceid holds the selected option's id as text and is read by the background task;
     * isDiscounted is compared with "0" through equals, so it must not be null.
     */
    String uid,pid,priceid,isDiscounted;
    LinearLayout linear,linear_2;
    ListView pricing_spin;
    Button dialog_addtocart_submit;
    TextView dialog_addtocart_mrp;

    PricingAdapter adapter;
    ArrayList<PricingModel> data;

    /**
     * The context parameter is not stored; onCreate takes the context from the host activity
     * instead.
     */
    public static AddtocartDialog newInstance(Context context, String uid, String pid, ArrayList<PricingModel> da, String isDiscounted) {
        AddtocartDialog f = new AddtocartDialog();
        Bundle args = new Bundle();

        args.putString("uid", uid);
        args.putString("pid", pid);
        args.putString("isDiscounted", isDiscounted);
        args.putParcelableArrayList("da", da);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        uid = getArguments().getString("uid");
        pid = getArguments().getString("pid");
        data = getArguments().getParcelableArrayList("da");
        isDiscounted = getArguments().getString("isDiscounted");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_addtocart, container, false);

        pricing_spin = (ListView)v.findViewById(R.id.dialog_addtocart_spin);
        dialog_addtocart_submit = (Button)v.findViewById(R.id.dialog_addtocart_submit);
        dialog_addtocart_mrp = (TextView)v.findViewById(R.id.dialog_addtocart_mrp);

        // Any value other than exactly "0" shows the MRP label, for example "1".
        if (isDiscounted.equals("0")){
            dialog_addtocart_mrp.setVisibility(View.GONE);
        }else {
            dialog_addtocart_mrp.setVisibility(View.VISIBLE);
        }

        adapter = new PricingAdapter(context, data);
        pricing_spin.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Checking row 0 matches priceid being taken from row 0 below, so submitting without
        // tapping a row adds the first option.
        pricing_spin.setItemChecked(0,true);
        pricing_spin.setSelection(0);
        try {
            // An empty option list throws here; the catch only logs it, leaving priceid null for
            // the request.
            priceid = ""+data.get(0).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pricing_spin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because the adapter's getItem and getItemId both
                // return the position itself.
                priceid = ""+data.get(position).getId();
            }
        });

        dialog_addtocart_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no request starts and the dialog stays open.
                if (GlobalElements.isConnectingToInternet(context)){
                    new addToCart().execute();
                }else{
                    GlobalElements.showDialog(context);
                }
            }
        });
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment later sets the view returned by onCreateView as this dialog's content, so
        // the list and button wired there are the ones shown; the dialog is kept in d so
        // onPostExecute can close it.
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_addtocart, null);
        d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.getWindow().setTitleColor(getResources().getColor(R.color.colorPrimary));
        // Full screen width, height sized to the content.
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return d;
    }

    /**
     * Reads isDiscounted from the enclosing dialog, so each row's MRP column follows the same flag
     * as the header label.
     */
    public class PricingAdapter extends BaseAdapter {
        private Context activity;
        private ArrayList<PricingModel> data=null;
        private LayoutInflater inflater1=null;

        public PricingAdapter(Context act,ArrayList<PricingModel> da) {
            activity = act;
            data=da;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // Recycled rows skip inflation; every visibility and text below is set again, so a
            // reused row keeps no values from its previous position.
            if(convertView==null){
                inflater1 = (LayoutInflater)parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater1.inflate(R.layout.add_pricing, null);
            }

            TextView gram = (TextView)vi.findViewById(R.id.add_pricing_spin_gram);
            TextView price = (TextView)vi.findViewById(R.id.add_pricing_spin_price);
            TextView mrp = (TextView)vi.findViewById(R.id.add_pricing_spin_mrp);

            LinearLayout linear = (LinearLayout)vi.findViewById(R.id.add_pricing_linear);
            LinearLayout linear_2 = (LinearLayout)vi.findViewById(R.id.add_pricing_linear_2);

            if (isDiscounted.equals("0")){
                mrp.setVisibility(View.GONE);
            }else {
                mrp.setVisibility(View.VISIBLE);
            }

            // Each row hides the first inner layout and shows the second.
            linear.setVisibility(View.GONE);
            linear_2.setVisibility(View.VISIBLE);

            PricingModel da=data.get(position);

            String gramText = da.getGram();
            String priceText = da.getPrice();
            String mrpText = da.getMrp();

            gram.setText(""+gramText);
            price.setText("\u20B9" + priceText);
            mrp.setText("\u20B9" + mrpText);
            return vi;
        }
    }

    /**
     * Adds one unit of the product: the quantity is fixed at "1", and the price option comes from
     * priceid.
     */
    public class addToCart extends AsyncTask<String,Void,JSONObject> {

        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunction uf =new UserFunction();

            return uf.addToCart("" + pid, "1", uid,priceid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                // The dialog closes before ack is read, so it goes away whether the server accepts
                // or refuses; a null response then fails at getInt and only reaches the log, with
                // no toast.
                d.dismiss();
                String ack_msg;
                if (json.getInt("ack")==1){
                    try {
                        // A missing cart_count keeps the old global count, and the host is still
                        // notified.
                        GlobalElements.cart_item_count = json.getInt("cart_count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The host activity is expected to implement InterfaceCommunicator; a
                        // failed cast or detached fragment is caught here, and the toast still
                        // shows.
                        InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                        i.getCartItem(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ack_msg = json.getString("ack_msg");
                    Toast.makeText(context, ack_msg, Toast.LENGTH_LONG).show();
                }else{
                    ack_msg = json.getString("ack_msg");
                    Toast.makeText(context, ack_msg, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.e("<---rate-->",e.toString());
            }
        }
    }
    /**
     * Implemented by the host activity; getCartItem receives 1 after each successful add.
     */
    public interface InterfaceCommunicator {
        void getCartItem(int responseCode);
    }
}
