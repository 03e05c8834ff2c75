/*
 * Shows a sheet for entering a cart's pincode and checks the pincode with the server before
 * passing it to the host activity. getInstance stores the user id, cart id and type as fragment
 * arguments, and onCreate reads them back. The button validates the field, then runs checkPincode,
 * which calls UserFunction off the UI thread and handles the reply on it. A reply with ack 1 goes
 * to the host through InterfaceCommunicator with code 1; any other ack shows the server's message
 * on the field.
 */
package com.teltera.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.netUtils.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that sets the cart's delivery pincode. Type "1" asks for a first pincode, "2"
 * changes it. On success the host activity is told and closes the sheet itself.
 */
public class CustomProductdetailBottomSheetDialog extends BottomSheetDialogFragment {
    Context context;
    /**
     * pincode is captured from the field at click time, so the background task sends exactly the
     * text that was validated.
     */
    String uid, cartId, type, pincode;
    EditText edt_pincode;
    Button check;

    /**
     * The values go in a Bundle so the platform can recreate the fragment with them; the cart id's
     * key is "cid".
     */
    public static CustomProductdetailBottomSheetDialog getInstance(String uid, String cartId, String type) {
        CustomProductdetailBottomSheetDialog f = new CustomProductdetailBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("cid", cartId);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, which must implement InterfaceCommunicator because a successful check
        // casts it to that.
        context = getActivity();
        uid = getArguments().getString("uid");
        cartId = getArguments().getString("cid");
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_pincode, container, false);
        TextView title = (TextView) v.findViewById(R.id.bottom_sheet_pincode_title);
        edt_pincode = (EditText) v.findViewById(R.id.bottom_sheet_pincode_edit);
        check = (Button) v.findViewById(R.id.bottom_sheet_pincode_check);
        // Any type other than "2", null included, gets the first-time title.
        title.setText("2".equals(type) ? "Change delivery pincode" : "Enter delivery pincode");

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pincode = edt_pincode.getText().toString().trim();
                // Empty or whitespace-only input is rejected locally, without a network call.
                if (pincode.equals("")) {
                    edt_pincode.setError("Please Enter Pincode");
                } else if (GlobalElements.isConnectingToInternet(context)) {
                    new checkPincode().execute();
                } else {
                    GlobalElements.showDialog(context);
                }
            }
        });
        return v;
    }

    public class checkPincode extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Please wait");
            // Not cancelable, so the sheet cannot be used while the check runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunction uf = new UserFunction();
            return uf.CheckDeliveryPincode(uid, cartId, pincode);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                if (json.getInt("ack") == 1) {
                    InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                    i.sendRequestCode(1, pincode);
                } else {
                    // For a rejected pincode, the server's ack_msg becomes the field's error.
                    edt_pincode.setError(json.getString("ack_msg"));
                }
            } catch (JSONException e) {
                Log.e("<--delivery pincode-->", e.toString());
            }
        }
    }

    public interface InterfaceCommunicator {
        void sendRequestCode(int code, String pincode);
    }
}
