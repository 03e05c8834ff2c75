/*
 * Shows a sign-up form, checks its fields in a fixed order, and registers the user in the
 * background. The registration needs a device id from onPermissionsGranted and a push token taken
 * from preferences or, if that is empty, straight from Firebase. A submit tap only starts the
 * request when every check passes and a device id is known; a successful reply opens Login and
 * closes this screen.
 */
package com.teltera;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.RuntimePermissionsActivity;
import com.teltera.netUtils.UserFunction;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class Signup extends RuntimePermissionsActivity {
    EditText txt_user, txt_email, txt_phone, txt_password, txt_conform;
    LinearLayout linear;
    TextView txt_login;
    Button btn_signup;
    MyPreferences myPreferences;
    String user, email, phone, password;
    /**
     * Stays empty until onPermissionsGranted runs, and while it is empty a submit tap asks for the
     * permission again instead of registering.
     */
    String imei ="";
    String refreshedtoken="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);
        myPreferences = new MyPreferences(this);
        // Reads the token that MyFirebaseInstanceIDService saved under the same key.
        refreshedtoken = myPreferences.GetPreferences("refreshedtoken");
        btn_signup = (Button)findViewById(R.id.btn_signup);
        txt_user = (EditText)findViewById(R.id.signup_user);
        txt_email = (EditText)findViewById(R.id.signup_email);
        txt_phone = (EditText)findViewById(R.id.signup_phone);
        txt_password = (EditText)findViewById(R.id.signup_passord);
        txt_conform = (EditText)findViewById(R.id.signup_conform);
        txt_login = (TextView) findViewById(R.id.txt_login);
        linear = (LinearLayout)findViewById(R.id.signup_linear);
        // Asks for phone-state access as soon as the screen opens, so the device id is usually
        // filled in before the first submit.
        super.requestAppPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE},
                R.string.runtime_permissions_txt, 20);

        GlobalElements.overrideFonts(this, linear);
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Signup.this, Login.class);
                startActivity(i);
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one field shows
                // an error per tap.
                if (txt_user.getText().toString().equals("")){
                    txt_user.setError("Enter name");
                }else if(txt_email.getText().toString().equals("")){
                    txt_email.setError("Enter email");
                }else if(!txt_email.getText().toString().equals("") && !isValid(txt_email.getText().toString())){
                    txt_email.setError("Enter valid email");
                }else if (txt_phone.getText().toString().equals("")){
                    txt_phone.setError("Enter contact number");
                }else if(!txt_phone.getText().toString().equals("") && txt_phone.getText().toString().length()<10){
                    txt_phone.setError("Enter valid contact number");
                }
                else if (txt_password.getText().toString().length()<6) {
                    txt_password.setError("Enter a password of at least six characters");
                }else if (txt_conform.getText().toString().equals("")){
                    txt_conform.setError("Confirm your password");
                }
                else if (!txt_password.getText().toString().equals("") && !txt_conform.getText().toString().equals("") && !txt_password.getText().toString().equals(txt_conform.getText().toString())){
                    txt_conform.setError("These passwords don`t match. try again");
                }
                else if(imei.equals("")){
                    Signup.super.requestAppPermissions(new
                                    String[]{Manifest.permission.READ_PHONE_STATE},
                            R.string.runtime_permissions_txt, 20);
                }else {
                    // Falls back to asking Firebase directly when no token was saved.
                    if(refreshedtoken.equals("")) {
                        refreshedtoken = FirebaseInstanceId.getInstance().getToken();
                    }
                    // These snapshot fields are what register reads on its background thread.
                    user = txt_user.getText().toString();
                    email = txt_email.getText().toString();
                    phone = txt_phone.getText().toString();
                    password = txt_password.getText().toString();
                    // When offline, nothing is sent and a dialog is shown instead.
                    if (GlobalElements.isConnectingToInternet(Signup.this)) {
                        new register().execute();
                    } else {
                        GlobalElements.showDialog(Signup.this);
                    }
                }
            }
        });
    }
    /**
     * Runs only after the permission is granted. Where the device gives no id (no telephony, or a
     * platform that refuses it), the device's ANDROID_ID stands in, so signup can go on.
     */
    @Override
    public void onPermissionsGranted(final int requestCode) {

        try{
            TelephonyManager tele = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            // If this throws, for example when access is refused, imei keeps its old value and the
            // fallback below fills it.
            imei = tele.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (imei == null || imei.equals("")) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static boolean isValid(String email)
    {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }
    /**
     * Shows a blocking progress dialog, sends the snapshot fields to UserFunction off the main
     * thread, and acts on the reply's "ack" value.
     */
    public class register extends AsyncTask<String,Void,JSONObject> {
        ProgressDialog pd ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Signup.this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            // Cannot be dismissed by the user, so the form stays blocked until onPostExecute
            // closes it.
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected JSONObject doInBackground(String... strings) {
            UserFunction uf = new UserFunction();
            // The arguments are positional: name, email, password, phone, the literal "simple",
            // device id, token, and an empty string.
            return uf.RegisterUser(user,email,password,phone,"simple",imei,refreshedtoken,"");
        }
        @Override
        protected void onPostExecute(JSONObject json) {

            super.onPostExecute(json);
            // The dialog is dismissed before parsing, so it closes even when the reply is
            // unusable.
            pd.dismiss();
            try {
                // Any ack other than 1 leaves the user on the form with no message. A null reply
                // makes getInt throw, and that is only logged.
                if(json.getInt("ack")==1) {
                    Toast.makeText(Signup.this,"Success !!",Toast.LENGTH_LONG).show();
                    Intent im = new Intent(Signup.this,Login.class);
                    startActivity(im);
                    finish();
                }
            }catch (Exception e){
                Log.e("<-SubjectActException->",e.toString());
            }
        }
    }
}
