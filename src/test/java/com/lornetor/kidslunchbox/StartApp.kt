/*
 * Builds MainActivity as the launcher would, idles the main looper so the rows are laid out, then
 * prints the action bar title and one line per visible row with its title, servings, calories,
 * time and heart state. It asserts nothing, so it passes whenever the start itself does not throw.
 */
package com.lornetor.kidslunchbox

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.lornetor.kidslunchbox.activites.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Example, not a test: starts the app under Robolectric as its launcher does and prints the list.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println("== ${activity.supportActionBar!!.title} ==")
        val list = activity.findViewById(R.id.recipe_list) as RecyclerView
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val text = { id: Int -> (row.findViewById(id) as TextView).text }
            // The heart is read as the resource id its drawable came from.
            val heart = iconOf(row.findViewById(R.id.fav_button) as ImageView)
            println("${text(R.id.recipe_title)} | ${text(R.id.recipe_serve)} | ${text(R.id.recipe_calorie)} | " +
                "${text(R.id.recipe_time)} | " + if (heart == R.drawable.fav_icon) "favourite" else "not favourite")
        }
    }
}
