/*
 * Robolectric tests of MainActivity and, through its rows, of the adapter and the details screen,
 * each on a fresh database that the first start fills from the bundled meals. The helpers idle the
 * main looper before reading the RecyclerView, since its rows appear only after posted layout
 * work. choose inflates the activity's own menu into a PopupMenu and passes the chosen item, so
 * the type comes from a real menu title. clickRow returns the Intent the click started, or null
 * when none was.
 */
package com.lornetor.kidslunchbox

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import com.lornetor.kidslunchbox.activites.DetailsActivity
import com.lornetor.kidslunchbox.activites.MainActivity
import com.lornetor.kidslunchbox.adapter.RecipeAdapter
import com.lornetor.kidslunchbox.database.DatabaseHelper
import com.lornetor.kidslunchbox.model.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var helper: DatabaseHelper

    @Before
    fun setUp() {
        helper = freshDatabase()
    }

    private fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun rowViews(activity: MainActivity): List<android.view.View> {
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById(R.id.recipe_list) as RecyclerView
        // Only laid-out children are read, so a list taller than the screen would give just its
        // visible rows.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(activity: MainActivity) = rowViews(activity).map { (it.findViewById(R.id.recipe_title) as TextView).text.toString() }

    private fun hearts(activity: MainActivity) = rowViews(activity).map { iconOf(it.findViewById(R.id.fav_button) as ImageView) }

    /** Picks an item of the menu that the activity builds, as its options menu would. */
    private fun choose(activity: MainActivity, menuId: Int) {
        val menu = PopupMenu(activity, activity.window.decorView).menu
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(menuId))
    }

    private fun clickRow(activity: MainActivity, position: Int): Intent? {
        rowViews(activity)[position].performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so a second call returns
        // the next one or null.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun startShowsTheLunchMealsAndPutsTheMealsInOnce() {
        val activity = start().get()
        assertEquals("Lunch", activity.supportActionBar!!.title)
        val row = rowViews(activity)[0]
        assertEquals(listOf("Ham and Cheese Wrap", "1 serving", "350 kcal", "10 min"),
            listOf(R.id.recipe_title, R.id.recipe_serve, R.id.recipe_calorie, R.id.recipe_time)
                .map { (row.findViewById(it) as TextView).text.toString() })
        assertEquals(listOf(R.drawable.not_fav_icon, R.drawable.not_fav_icon), hearts(activity))

        // The second start sees a non-empty table and inserts nothing, so the two Lunch meals
        // appear once each, not twice.
        assertEquals(listOf("Ham and Cheese Wrap", "Pasta Salad"), titles(start().get()))
    }

    @Test
    fun menuShowsAnotherTypeAndTheFavorites() {
        val activity = start().get()
        choose(activity, R.id.menu_snack)
        assertEquals("Snack", activity.supportActionBar!!.title)
        assertEquals(listOf("Apple Nachos", "Cheesy Popcorn"), titles(activity))

        choose(activity, R.id.menu_favorites)
        assertEquals(emptyList<String>(), titles(activity))
        // Marking the second Breakfast meal in the database leaves the shown list as it was until
        // choose rebuilds it.
        helper.setFavorite((helper.getMealsByType("Breakfast")[1] as ListItem).id, true)
        choose(activity, R.id.menu_favorites)
        assertEquals(listOf("Yogurt Berry Pot"), titles(activity))
    }

    @Test
    fun rowOpensItsDetailsAndTheHeartFollowsTheToggle() {
        val controller = start()
        val intent = clickRow(controller.get(), 1)!!
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
        // The row passes the meal's database id, here that of the second Lunch meal.
        assertEquals((helper.getMealsByType("Lunch")[1] as ListItem).id, intent.getIntExtra("ID", -1))

        val details = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        assertEquals("Pasta Salad", details.recipeTitle.text.toString())
        details.favButton.performClick()
        // Pausing and resuming runs onResume, which builds a new adapter from the database, so the
        // second heart shows the change.
        controller.pause().resume()
        assertEquals(listOf(R.drawable.not_fav_icon, R.drawable.fav_icon), hearts(controller.get()))
    }

    @Test
    fun everyThirdOpenedRecipeShowsTheInterstitialFirst() {
        val controller = start()
        assertEquals(DetailsActivity::class.java.name, clickRow(controller.get(), 0)!!.component!!.className)
        clickRow(controller.get(), 0)!!

        // The count is kept across adapters: a new one comes with every resume.
        controller.pause().resume()
        // Two opens went straight to the details screen; on the third the click starts nothing and
        // shows the interstitial instead.
        assertNull("the interstitial shows first", clickRow(controller.get(), 0))
        ShadowLooper.idleMainLooper()
        // Idling runs the close that show() posted, and only then is the details screen started.
        assertEquals(DetailsActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        val adapter = (controller.get().findViewById(R.id.recipe_list) as RecyclerView).adapter
        val ad = RecipeAdapter::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(adapter)
        (ad as InterstitialAd).adListener?.onAdFailedToLoad(3)
        assertNull("a failed reload opens nothing", shadowOf(controller.get()).nextStartedActivity)

        RuntimeEnvironment.getApplication().getSharedPreferences("InterShared", Context.MODE_PRIVATE).edit()
            .putBoolean("ShowAds", false).putInt("NumberCount", 5).commit()
        controller.pause().resume()
        assertEquals("no ads: opens at once", DetailsActivity::class.java.name, clickRow(controller.get(), 0)!!.component!!.className)
    }

    @Test
    fun imagesLoadFromTheirUrlAndAnEmptyUrlShowsThePlaceholder() {
        val activity = start().get()
        // A copy of an app drawable in the cache gives a file URL that loads without the network.
        val file = File(activity.cacheDir, "meal.png")
        file.writeBytes(File("src/main/res/drawable/fav_icon.png").readBytes())
        val id = helper.insertMeal("Toast", "Lunch", "5 min", "1 serving", "90 kcal", "Bread", "Toast it", "file://$file").toInt()
        // Choosing Lunch again rebuilds the list, so the new meal shows as a third row.
        choose(activity, R.id.menu_lunch)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, Intent().putExtra("ID", id)).setup().get()
        waitForImages()

        val images = rowViews(activity).map { it.findViewById(R.id.recipe_image) as ImageView } + details.recipeImage
        val bitmaps = images.map { shadowOf((it.drawable as BitmapDrawable).bitmap) }
        // The network is out of reach here, so the first row keeps the placeholder that its load set.
        assertEquals(listOf(R.drawable.placeholder, R.drawable.placeholder, -1, -1), bitmaps.map { it.createdFromResId })
        // The -1 above marks bitmaps not made from a resource; the third row and the details
        // screen both decoded the same file.
        assertEquals(96, (images[2].drawable as BitmapDrawable).bitmap.width)
        assertEquals(96, (images[3].drawable as BitmapDrawable).bitmap.width)
    }
}
