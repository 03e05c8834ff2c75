/*
 * Checks that email and password are non-empty and that a network is available, then runs the
 * login AsyncTask. The task shows a non-cancelable progress dialog and calls
 * UserFunction.LoginUser off the main thread. It then handles the JSON reply back on the main
 * thread. When "ack" is 1, every USER_KEYS field of "result" is copied into MyPreferences and the
 * screen finishes; any other ack only shows "ack_msg".
 */
package com.teltera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;

import org.json.JSONObject;

/**
 * Log-in screen. A successful login stores the user's details as preferences and closes.
 */
public class Login extends AppCompatActivity {
    /**
     * The keys of the reply's "result" object, stored under the same preference names.
     */
    static final String[] USER_KEYS = {"u_id", "u_name", "u_email", "u_phone", "u_pincode", "u_city",
            "u_state", "u_country_name", "u_address", "u_locality", "isCompanyUser"};

    EditText txt_email, txt_password;
    Button btn_login;
    TextView txt_signup;
    LinearLayout linear;
    MyPreferences myPreferences;
    /**
     * Captured at tap time, so the background thread reads fixed strings rather than touching the
     * EditTexts.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        myPreferences = new MyPreferences(this);
        txt_email = (EditText) findViewById(R.id.login_email);
        txt_password = (EditText) findViewById(R.id.login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        txt_signup = (TextView) findViewById(R.id.txt_signup);
        linear = (LinearLayout) findViewById(R.id.login_linear);
        // Applies the medium Roboto face to every TextView under the root layout, including the
        // fields and the button.
        GlobalElements.overrideFonts(this, linear);

        txt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Signup.class));
                // Signup opens a new Login once registered.
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; text of spaces passes and is sent as
                // typed.
                if (txt_email.getText().toString().equals("")) {
                    txt_email.setError("Enter email");
                } else if (txt_password.getText().toString().equals("")) {
                    txt_password.setError("Enter password");
                } else {
                    email = txt_email.getText().toString();
                    password = txt_password.getText().toString();
                    // Offline, the dialog is shown and no request is made; the user has to tap
                    // again.
                    if (GlobalElements.isConnectingToInternet(Login.this)) {
                        new login().execute();
                    } else {
                        GlobalElements.showDialog(Login.this);
                    }
                }
            }
        });
    }

    public class login extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Login.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Non-cancelable, so the form cannot be resubmitted while a request is in flight;
            // onPostExecute is the only place it is dismissed.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            return uf.LoginUser(email, password);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Dismissed before any parsing, so a malformed reply still removes the dialog.
            pd.dismiss();
            try {
                // A null reply or a missing "ack" throws into the catch below, which only logs, so
                // the user sees no message in that case.
                if (json.getInt("ack") == 1) {
                    // Every value is read before any is stored, so a bad reply stores nothing.
                    JSONObject result = json.getJSONObject("result");
                    String[] values = new String[USER_KEYS.length];
                    for (int i = 0; i < USER_KEYS.length; i++) {
                        // getString throws on a missing key and turns numbers such as u_id into
                        // text, so all eleven values end up stored as strings.
                        values[i] = result.getString(USER_KEYS[i]);
                    }
                    for (int i = 0; i < USER_KEYS.length; i++) {
                        myPreferences.SetPreferences(USER_KEYS[i], values[i]);
                    }
                    Toast.makeText(Login.this, json.getString("ack_msg"), Toast.LENGTH_LONG).show();
                    // Returns to whichever screen started the login, for example MainActivity
                    // after its cart or order-history redirect.
                    finish();
                } else {
                    Toast.makeText(Login.this, json.getString("ack_msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("<-SubjectActException->", e.toString());
            }
        }
    }
}
