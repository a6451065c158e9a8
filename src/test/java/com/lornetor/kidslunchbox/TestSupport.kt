/*
 * Helpers the Robolectric tests share for the database, drawable ids and image loading.
 */
package com.lornetor.kidslunchbox

import android.widget.ImageView
import com.lornetor.kidslunchbox.database.DatabaseHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The helper is a process-wide singleton: each test starts it again on its own new database. */
fun freshDatabase(): DatabaseHelper {
    // Clearing the private static instance makes the next getInstance build a helper on this
    // test's application.
    DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
}

fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

/** Picasso decodes on its own threads and batches on the clock, so let both run. */
fun waitForImages() {
    // 100 rounds give 5 seconds of looper time and about 2 seconds of real time for the decoding
    // threads.
    repeat(100) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}
