/*
 * Collects a star rating and an optional review and submits them to the server for a product or a
 * recipe. newInstance stores the type, target id and user id as arguments, and onCreate restores
 * them. The submit button checks the rating and connectivity before starting addRate, which picks
 * the product or recipe call from the type and shows the server's message. On ack 1, addRate tells
 * the host activity with code 1 and closes the dialog. The dialog is built without a title and
 * stretched to the full screen width on start.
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
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.netUtils.UserFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates and reviews a product (type "Product") or a recipe (type "recipe"). On success the host
 * activity is told through InterfaceCommunicator so it can reload its reviews.
 */
public class RatingDialog extends DialogFragment {
    Context context;
    String type, id, uid, rate, review;
    RatingBar ratingBar;
    EditText edt_review;
    Button submit;

    public static RatingDialog newInstance(Context context, String type, String id, String uid) {
        RatingDialog f = new RatingDialog();
        Bundle args = new Bundle();

        args.putString("type", type);
        args.putString("id", id);
        args.putString("uid", uid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_rating, container, false);

        ratingBar = (RatingBar) v.findViewById(R.id.dialog_rating_bar);
        edt_review = (EditText) v.findViewById(R.id.dialog_rating_review);
        submit = (Button) v.findViewById(R.id.dialog_rating_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of zero means no star was chosen, so nothing is sent.
                if (ratingBar.getRating() <= 0) {
                    Toast.makeText(context, "Please select a rating", Toast.LENGTH_SHORT).show();
                } else if (GlobalElements.isConnectingToInternet(context)) {
                    // Rounded to a whole number of stars; 3.5 becomes "4".
                    rate = "" + Math.round(ratingBar.getRating());
                    // The review may be empty and is sent as typed, without trimming.
                    review = edt_review.getText().toString();
                    new addRate().execute();
                } else {
                    GlobalElements.showDialog(context);
                }
            }
        });

        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity());
        // The title bar has to be removed before any content is added, which is why it happens
        // here rather than in onCreateView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes are set in onStart because the window exists only once the dialog has been
        // created; the width fills the screen and the height wraps the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public class addRate extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunction uf = new UserFunction();
            // Any type other than "product", in any letter case, posts a recipe rating.
            if (type.equalsIgnoreCase("product")) {
                return uf.addProductRate(id, uid, rate, review);
            }
            return uf.addRecipeRate(id, uid, rate, review);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                int success = json.getInt("ack");
                // The server's message is shown whether or not the rating was accepted.
                Toast.makeText(context, json.getString("ack_msg"), Toast.LENGTH_LONG).show();
                if (success == 1) {
                    // The host activity must implement InterfaceCommunicator, or this cast fails.
                    InterfaceCommunicator i = (InterfaceCommunicator) getActivity();
                    i.sendRequestCode(1);
                    dismiss();
                }
            } catch (JSONException e) {
                Log.e("<---rate-->", e.toString());
            }
        }
    }

    public interface InterfaceCommunicator {
        void sendRequestCode(int code);
    }
}
