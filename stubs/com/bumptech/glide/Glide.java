/*
 * Stand-in for Glide (com.bumptech.glide, served only as an Android aar): loads a drawable resource into an
 * ImageView; a missing resource (id <= 0) leaves the view as it is.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class Glide {

    private Integer resourceId;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide asGif() {
        return this;
    }

    public Glide load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        if (resourceId != null && resourceId > 0) {
            view.setImageResource(resourceId);
        }
    }
}
