package com.lornetor.kidslunchbox.imageloading;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.t;
import com.lornetor.kidslunchbox.R;

public final class ImageLoader {
    public static ImageLoader instance = null;

    private ImageLoader() {
        instance = this;
    }

    public final void loadImage(Context context, String url, ImageView image) {
        a.a.a.b.b(context, "context");
        a.a.a.b.b(image, "image");
        // A null or empty url shows only the placeholder drawable.
        if(url == null || ((CharSequence) url).length() <= 0) {
            t.a(context).a(R.drawable.placeholder).a(image);
        } else {
            t.a(context).a(url).a(R.drawable.placeholder).a(image);
        }

    }
    static {
        // The static initializer makes the single instance, which the private constructor stores
        // in instance.
        new ImageLoader();
    }
}
