/*
 * Turns incoming Firebase data messages into custom-layout notifications. The "type" field picks
 * the path: for "1" a text notification is built and posted right away, and for "2" a background
 * task downloads the picture at image_path and posts the notification once the download ends. Both
 * paths put the message fields into an intent that opens MainActivity. Both post under id 0, so
 * each new notification replaces the one shown before.
 */
package com.teltera.Firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltera.MainActivity;
import com.teltera.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FalandoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Every field comes from the data payload, and a key absent from the message yields null
        // here.
        String type =  remoteMessage.getData().get("type");
        String title =  remoteMessage.getData().get("title");
        String description =  remoteMessage.getData().get("description");
        String image_path =  remoteMessage.getData().get("image_path");
        String image_path_inside =  remoteMessage.getData().get("image_path_inside");
       // Only "1" and "2" lead anywhere, so a message with any other type value, or none, shows
       // nothing.
       if("1".equals(type)){
          try {
              RemoteViews customNotifView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.customnotification_flate);
              Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
              // Concatenating with "" turns a missing field into the text "null" rather than
              // passing null to MainActivity.
              intent1.putExtra("type", "" + type);
              intent1.putExtra("title", "" + title);
              intent1.putExtra("description", "" + description);
              // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so the newest
              // message's extras overwrite those of any earlier notification.
              PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
              customNotifView.setTextViewText(R.id.txt_noti_header, "" + title);
              customNotifView.setTextViewText(R.id.txt_noti_desc, "" + description);
              Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
              customNotifView.setImageViewBitmap(R.id.imageView1, largeIcon);
              // The literal title and text are set on the builder, but the custom view set by
              // setContent is what the notification draws.
              Notification n = new Notification.Builder(this)
                      .setContentTitle("Notification title")
                      .setContentText("Notification content")
                      .setContent(customNotifView)
                      .setContentIntent(pIntent)
                      .setAutoCancel(true)
                      .setSmallIcon(R.mipmap.ic_launcher)
                      .build();
              // Using the same view as the expanded layout keeps the notification looking the same
              // when the user expands it.
              n.bigContentView = customNotifView;
              NotificationManager notificationManager =
                      (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

              // Id 0 is also used by the picture path, so the text and picture notifications
              // replace each other.
              notificationManager.notify(0, n);
          }catch (Exception e){
              e.printStackTrace();
          }

       }
        if("2".equals(type)){

           try {
               // An empty path skips the download entirely; a null path makes equals throw, and
               // the catch below swallows that, so nothing is shown.
               if(!image_path.equals("")) {
                   Load(this, type, title, description, image_path,image_path_inside);
               }
           }catch (Exception e){
               e.printStackTrace();
           }

       }
    }

    /**
     * Returns at once; the notification only appears later, from onPostExecute, after the download
     * finishes.
     */
    public void Load(Context context ,String type,String title,String description,
                     String imageUrl,String image_path_inside) {     new generatePictureStyleNotification(context,type,title,description, imageUrl,image_path_inside)
                    .execute();
    }
        /**
         * The message fields are copied in through the constructor because doInBackground ignores
         * its params. As an inner class, the task can use the service's getApplicationContext,
         * getResources and getSystemService.
         */
        public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String type , title, description,imageUrl,image_path_inside;



        public generatePictureStyleNotification(Context context,String type ,String title,String description,
                                                String imageUrl,String image_path_inside) {
            super();
            this.mContext = context;
            this.type = type;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.image_path_inside = image_path_inside;
        }

        /**
         * Opens an HTTP connection to imageUrl and decodes the body into a bitmap. A bad URL or an
         * I/O error is printed and yields null, and decodeStream itself returns null for data it
         * cannot decode.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream and the socket on every path.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread after the download and posts the notification whether or not a
         * bitmap was obtained.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);


            RemoteViews customNotifView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.customnotification_jumbo);
            Intent intent1 = new Intent(getApplicationContext() , MainActivity.class);
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, clearing whatever was
            // on top of it.
            intent1.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent1.putExtra("type","" +type);
            intent1.putExtra("title","" +title);
            intent1.putExtra("description","" +description);
            // The "image_path" extra carries image_path_inside, not the URL that was downloaded.
            intent1.putExtra("image_path", "" +image_path_inside);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext() , 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            customNotifView.setTextViewText(R.id.txt_noti_header, ""+title);
            customNotifView.setTextViewText(R.id.txt_noti_desc, ""+description);
            // result is null when the download or decode failed, and it is passed to the view as
            // is.
            customNotifView.setImageViewBitmap(R.id.img_noti_image, result);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            customNotifView.setImageViewBitmap(R.id.imageView1, largeIcon);
            Notification n  = new Notification.Builder(FalandoFirebaseMessagingService.this)
                    .setContentTitle("Notification title")
                    .setContentText("Notification content")
                    .setContent(customNotifView)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            n.bigContentView = customNotifView;
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(0, n);


        }
    }
}
