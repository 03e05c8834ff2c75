package com.teltera.object;

import android.graphics.Bitmap;

/**
 * A recipe image in the upload list: a local bitmap when image_path is "", otherwise a remote
 * path.
 */
public class UploadImageModel {
    private String id;
    private String image_path;
    private Bitmap bitmap;

    public UploadImageModel(String id, String image_path, Bitmap bitmap) {
        this.id = id;
        this.image_path = image_path;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public String getImage_path() {
        return image_path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
