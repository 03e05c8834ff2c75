/*
 * Builds the list of images for a recipe and uploads the ones that are new. images is shared with
 * UploadImageAdapter: onCreate seeds it in edit mode with existing URLs, onActivityResult appends
 * picked bitmaps, and DeleteImage removes entries by position. pendingImages picks entries that
 * have an empty path, a bitmap and no upload yet. The uploadImages task sends those one by one and
 * stops at the first failure. Successes are recorded in uploaded, so a later tap resends only the
 * rest.
 */
package com.teltera.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.UploadImageAdapter;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.UploadImageModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Second page of AddRecipeActivity: picks recipe images from the device, lists them and uploads
 * the new ones to the recipe GlobalElements.rid. In edit mode (type 1) the list starts with the
 * recipe's existing images.
 */
public class UploadRecipeImageFragment extends Fragment implements UploadImageAdapter.Intercommmunatator {
    /**
     * Request code used to recognise the chooser's result in onActivityResult.
     */
    private static final int PICK_IMAGE = 101;
    /**
     * Longest side, in pixels, that a picked image keeps after scaling.
     */
    private static final int MAX_SIDE = 1024;

    Context context;
    int type;
    Button btn_pick, btn_upload;
    RecyclerView rv_images;
    UploadImageAdapter adapter;
    ArrayList<UploadImageModel> images = new ArrayList<>();
    /**
     * Images already accepted by the server. Membership uses UploadImageModel's equals and
     * hashCode, and pendingImages excludes every member.
     */
    HashSet<UploadImageModel> uploaded = new HashSet<>();
    /**
     * Gives each picked image a distinct id: "local1", "local2" and so on. It is not decreased
     * when an image is deleted, so ids are not reused.
     */
    int localCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            // Without arguments type stays 0; the value 1 selects edit mode.
            type = getArguments().getInt("type");
        }
        if (type == 1 && GlobalElements.recipe != null && GlobalElements.recipe.getAlt_img() != null) {
            for (String url : GlobalElements.recipe.getAlt_img()) {
                // Null and blank URLs are skipped. Each existing image uses its URL as both id and
                // path and has a null bitmap, so pendingImages does not select it.
                if (url != null && !url.trim().equals("")) {
                    images.add(new UploadImageModel(url, url, null));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_recipe_image, container, false);
        btn_pick = (Button) v.findViewById(R.id.upload_recipe_pick);
        btn_upload = (Button) v.findViewById(R.id.upload_recipe_upload);
        rv_images = (RecyclerView) v.findViewById(R.id.upload_recipe_list);
        rv_images.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new UploadImageAdapter(getActivity(), images, this);
        rv_images.setAdapter(adapter);

        btn_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: something to send, then a saved recipe, then a
                // connection. The task starts only when all three pass.
                if (pendingImages().isEmpty()) {
                    Toast.makeText(context, "Please pick an image to upload", Toast.LENGTH_SHORT).show();
                } else if (type != 1 && GlobalElements.recipe_add_update_flag != 1) {
                    // A new recipe has no id until the first page has saved it.
                    Toast.makeText(context, "Please add the recipe first", Toast.LENGTH_SHORT).show();
                } else if (GlobalElements.isConnectingToInternet(context)) {
                    // A new task is created on each tap because an AsyncTask runs only once; it
                    // rebuilds its pending list in onPreExecute.
                    new uploadImages().execute();
                } else {
                    GlobalElements.showDialog(context);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks and results without a Uri are ignored.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            // decodeStream returns null when the data cannot be decoded as an image; that case is
            // handled just below.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                Toast.makeText(context, "Unable to read the image", Toast.LENGTH_SHORT).show();
                return;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                // Keeps the aspect ratio by multiplying before dividing in integer math. For
                // example, 4000x3000 has side 4000 and becomes 4000*1024/4000 = 1024 by
                // 3000*1024/4000 = 768.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side, bitmap.getHeight() * MAX_SIDE / side, true);
            }
            localCount++;
            // The empty path marks a local, not yet uploaded image, which is what pendingImages
            // looks for.
            images.add(new UploadImageModel("local" + localCount, "", bitmap));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("<--pick image-->", e.toString());
            Toast.makeText(context, "Unable to read the image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void DeleteImage(String id, int position) {
        // Positions outside the list are ignored. The removed model is also taken out of uploaded,
        // so the set only holds listed images.
        if (position >= 0 && position < images.size()) {
            uploaded.remove(images.remove(position));
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<UploadImageModel> pendingImages() {
        ArrayList<UploadImageModel> pending = new ArrayList<>();
        for (UploadImageModel m : images) {
            // Requires a non-null path. Seeded entries hold a URL and picked entries hold "", so
            // only picked images that have not been uploaded pass.
            if (m.getImage_path().equals("") && m.getBitmap() != null && !uploaded.contains(m)) {
                pending.add(m);
            }
        }
        return pending;
    }

    private static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sends JPEG at quality 85; NO_WRAP keeps the Base64 text on one line without newline
        // characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public class uploadImages extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        ArrayList<UploadImageModel> pending;
        ArrayList<UploadImageModel> done = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Takes a snapshot on the UI thread before the background work starts, so picks or
            // deletions during the upload do not affect this run.
            pending = pendingImages();
            pd = new ProgressDialog(context);
            pd.setTitle("Please wait");
            pd.setMessage("Uploading");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            UserFunction uf = new UserFunction();
            String msg = "";
            for (UploadImageModel m : pending) {
                // One request per image, using the current GlobalElements.rid turned into text.
                // Encoding happens here, off the UI thread.
                JSONObject json = uf.UploadImage(GlobalElements.rid + "", encode(m.getBitmap()));
                try {
                    // ack_msg is read before ack is checked. When the server refuses an image, its
                    // message is kept and shown, and the loop stops.
                    msg = json.getString("ack_msg");
                    if (json.getInt("ack") != 1) {
                        break;
                    }
                    done.add(m);
                } catch (Exception e) {
                    Log.e("<--upload image-->", e.toString());
                    msg = "";
                    break;
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            pd.dismiss();
            // Only images confirmed with ack 1 are recorded. For example, with three pending and
            // the second refused, only the first is added, and the next tap sends the second and
            // third.
            uploaded.addAll(done);
            Toast.makeText(context, msg.equals("") ? "Image upload failed" : msg, Toast.LENGTH_LONG).show();
        }
    }
}
