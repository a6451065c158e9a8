/*
 * Tests switch ads off by committing ShowAds false to this same preferences file before opening a
 * screen.
 */
package com.lornetor.kidslunchbox.imageloading

import android.content.Context

object AdUtils {
    /**
     * Ads are on unless the "ShowAds" flag in the "InterShared" preferences is false.
     */
    fun shouldShowAds(context: Context): Boolean {
        return context.getSharedPreferences("InterShared", Context.MODE_PRIVATE).getBoolean("ShowAds", true)
    }
}
