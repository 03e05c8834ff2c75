/*
 * Sends one HTTP request and turns its reply into a JSONObject. makeHttpRequest form-encodes the
 * pairs into one string, writes that string as the request body, then reads and parses the reply;
 * each call resets the shared static test_url and, when there are pairs, sets it to url?query. Any
 * failure, from a null list or bad URL to an HTTP error or a non-JSON reply, returns an object
 * with ack 404 instead of throwing.
 */
package com.teltera.netUtils;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call reads and parses its reply in its own locals, so concurrent calls don't share them.
 */
public class JSONParser {

    /**
     * makeHttpRequest declares locals with these three names, so it never writes these statics.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";
    static String test_url="";
    /**
     * Uri.encode leaves these unescaped along with letters and digits; keeping '%' stops escapes
     * already in the URL from being encoded twice.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    // constructor
    public JSONParser() {

    }

    // function get json from url
    // by making HTTP POST or GET mehtod

    public static JSONObject makeHttpRequest(String url, String Method, List<Pair<String, String>> params){
        String json = "";
        JSONObject jObj = null;
        try{
            String parameters="";
            test_url="";
            if(params.size()>0) {
                String aux = "";
                int i = 0;
                for (Pair<String, String> entr : params) {
                    try {


                        if (i == 0) {
                            // The first pair gets no leading '&'. Names and values are URL-encoded
                            // as UTF-8, so [("a","1"),("b","x y")] builds "a=1&b=x+y"; a null
                            // value is concatenated as the text null.
                            aux = parameters + "" + URLEncoder.encode(entr.first, "UTF-8") + "=" + (entr.second == null ? entr.second : URLEncoder.encode(entr.second, "UTF-8"));

                        } else {
                            aux = parameters + "&" + URLEncoder.encode(entr.first, "UTF-8") + "=" + (entr.second == null ? entr.second : URLEncoder.encode(entr.second, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, aux keeps the previous string, so that pair is
                        // dropped while i still advances.
                        e.printStackTrace();
                    }
                    i++;
                    parameters = aux;
                }
                test_url=test_url+url+"?"+parameters;

            }
            url=Uri.encode(url, ALLOWED_URI_CHARS);
            URL myurl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) myurl.openConnection();
            urlConnection.setRequestMethod(""+Method);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            try {
                wr.writeBytes(parameters);
                wr.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Read no reply to a request whose parameters were not sent.
                throw e;
            }
            finally
            {
                wr.close();
            }

            urlConnection.connect();

            // read the response
            InputStream is = urlConnection.getInputStream();
            if (is != null) {
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                } finally {
                    is.close();
                }
                json = sb.toString();
            }

        }  catch (Exception e) {
            json = "";
        }


        try {

            jObj = new JSONObject(json);
        } catch (Exception e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            try{
                // Also reached when the request failed, since an empty string is never valid JSON;
                // the lenient org.json parser accepts the unquoted key, giving an object whose ack
                // is 404.
                jObj = new JSONObject("{ack:404}");
            }
            catch(JSONException ex){
                ex.printStackTrace();
            }
        }

        // return JSON String
        return jObj;

    }
}
