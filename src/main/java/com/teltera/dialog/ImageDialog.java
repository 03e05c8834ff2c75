/*
 * Shows one image, loaded from a path with Picasso, with a fallback drawable chosen by a type
 * string. newInstance puts the path and type into the fragment arguments, onCreate copies them
 * into fields, and onCreateView reads those fields to fill the image. The fragment lifecycle runs
 * onCreate before the view is built, so the fields are set in time.
 */
package com.teltera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.teltera.R;

public class ImageDialog extends DialogFragment {
    Dialog d;
    ImageView img;
    Button submit;
    Context context;
    String image_path,type;

    /**
     * The values go into the arguments Bundle so that they come back when the fragment is
     * recreated. The context parameter is not stored.
     */
    public static ImageDialog newInstance(Context context, String image_path, String type) {
        ImageDialog f = new ImageDialog();
        Bundle args = new Bundle();
        args.putString("image_path",image_path);
        args.putString("type",type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Either value is null if it was never put in the arguments. A null type makes
        // onCreateView throw at type.equals.
        image_path=getArguments().getString("image_path");
        type=getArguments().getString("type");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  dialog= inflater.inflate(R.layout.list_viewpage, container, false);

        FrameLayout frame=(FrameLayout) dialog.findViewById(R.id.list_viewpage_layout);
        // The layout holds two variants: the frame one is hidden, and the linear one holding
        // view_img1 is shown.
        frame.setVisibility(View.GONE);
        ImageView img = (ImageView) dialog.findViewById(R.id.view_img1);
        LinearLayout lin=(LinearLayout)dialog.findViewById(R.id.list_viewpage_layout_2);
        lin.setVisibility(View.VISIBLE);
        // Each known type uses one drawable as the placeholder, as the error image, and as the
        // direct image when the path is null or empty. For example, type "recipe" with an empty
        // path shows recip_alt_def and starts no load. An unrecognised type leaves the image as
        // the layout defines it.
        if (type.equals("product")) {
            if (image_path != null && !image_path.equals("")) {
                Picasso.with(context).load(image_path).error(R.drawable.product_alt_def).placeholder(R.drawable.product_alt_def).into(img);
            } else
                img.setImageResource(R.drawable.product_alt_def);
        }  else if (type.equals("recipe")) {
            if (image_path != null && !image_path.equals("")) {
                Picasso.with(context).load(image_path).error(R.drawable.recip_alt_def).placeholder(R.drawable.recip_alt_def).into(img);
            } else
                img.setImageResource(R.drawable.recip_alt_def);
        }
        else if (type.equals("main")) {
            if (image_path != null && !image_path.equals("")) {
                Picasso.with(context).load(image_path).error(R.drawable.header).placeholder(R.drawable.header).into(img);
            } else
                img.setImageResource(R.drawable.header);
        }
        return dialog;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Gives an untitled window that fills the screen in both directions. The image itself is
        // in the view returned by onCreateView.
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_cancle, null);
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.getWindow().setTitleColor(getResources().getColor(R.color.colorPrimary));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return d;
    }

    public interface InterfaceCommunicator {
        void sendRequestCode(int code);
    }
}
