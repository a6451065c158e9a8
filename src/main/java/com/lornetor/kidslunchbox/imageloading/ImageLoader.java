/*
 * Loads an image into an ImageView with Picasso, showing a bundled placeholder drawable when the
 * URL is null or empty. A static initializer creates the one instance at class load.
 */
package com.lornetor.kidslunchbox.imageloading;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lornetor.kidslunchbox.R;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {
    public static ImageLoader instance = null;

    private ImageLoader() {
        instance = this;
    }

    public static void loadImage(Context context, String url, ImageView image) {
        // A null context or image fails here, but url may be null.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(image, "image");
        // An empty string is treated like a missing URL.
        if(url == null || url.length() <= 0) {
            Picasso.with(context).load(R.drawable.placeholder).into(image);
        } else {
            // The placeholder stays visible until the remote image arrives.
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder).into(image);
        }

    }
    static {
        new ImageLoader();
    }
}
