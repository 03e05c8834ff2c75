/*
 * Collects a reason for cancelling a whole order and sends it to the server. The arguments carry
 * only the user and order ids, with no item id. The submit button needs a reason of at least 10
 * characters and a connection before it starts Cancleorder. The result is toasted, then handed as
 * the ack code to the host activity through InterfaceCommunicator, and the dialog closes if it is
 * still attached.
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
import com.teltera.netUtils.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelorderDialog extends DialogFragment {
    Dialog d;
    Context context;
    String uid, cid;
    TextView resion;
    Button submit;

    public static CancelorderDialog newInstance(Context context, String uid, String cid) {
        CancelorderDialog f = new CancelorderDialog();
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
    }
    /**
     * Set right before execute so the background request reads the reason as a string and not from
     * the view.
     */
    String _resion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_order_cancle, container, false);

        resion = (TextView)v.findViewById(R.id.dialog_order_resion);
        submit = (Button)v.findViewById(R.id.dialog_order_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A nine-character reason is refused with an error on the field; the count
                // includes spaces.
                if (resion.getText().toString().length()<10){
                    resion.setError("Please Enter Minimum 10 Character");
                }else {
                    // The reason is checked before the connection, so a short reason shows its
                    // error even when offline.
                    if (GlobalElements.isConnectingToInternet(context)){
                        _resion = resion.getText().toString();
                        new Cancleorder().execute();
                    }else {
                        GlobalElements.showDialog(context);
                    }
                }


            }
        });

        return v;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment later sets the view from onCreateView as the content, so the field and
        // button wired in onCreateView are what the user sees.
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

            // Not cancelable, which keeps the user from submitting twice while the request runs.
            pd = new ProgressDialog(context);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunction uf =new UserFunction();
            // Only uid is prefixed with ""; a null uid therefore goes out as the text "null".
            return uf.Cancleorder(""+uid,cid,_resion);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                // Toasted first, so the server's reply shows even if the fragment has since been
                // detached.
                String msg = json.getString("ack_msg");
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

                // The raw ack value is handed on; interpreting it is left to the host.
                int success = json.getInt("ack");


                // A dialog whose screen was turned or closed while the request ran has no host
                // left to tell and nothing to dismiss.
                if (!isAdded()) {
                    return;
                }
                // The host activity is expected to implement InterfaceCommunicator; only
                // JSONException is caught below, so a failed cast is not handled here.
                InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                i.sendRequestCode(success);


                dismiss();
            } catch (JSONException e) {
                // When ack_msg or ack is missing, nothing is toasted or sent to the host and the
                // dialog stays open.
                Log.e("<---rate-->", e.toString());
            }
        }
    }

    /**
     * Implemented by the host activity to receive the ack of an order cancellation.
     */
    public interface InterfaceCommunicator {
        void sendRequestCode(int responseCode);
    }
}
