/*
 * Robolectric tests of DetailsActivity, each on a fresh database holding one Lunch meal whose id
 * setUp keeps. A test opens the screen with that id under the "ID" extra, then reads the views the
 * activity exposes as properties, the icon resource behind the heart, the snackbar text and the
 * private interstitial. With the ad class of the stubs, isLoaded reads true between a load request
 * and show(), so it tells whether the interstitial was shown. Because show() posts the close to
 * the main looper, the checks idle it between steps.
 */
package com.lornetor.kidslunchbox

import android.content.Context
import android.content.Intent
import android.support.design.R as DesignR
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import com.lornetor.kidslunchbox.activites.DetailsActivity
import com.lornetor.kidslunchbox.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {
    private lateinit var helper: DatabaseHelper
    private var id = 0

    @Before
    fun setUp() {
        helper = freshDatabase()
        // insertMeal returns the new row id as a Long; the image URL is left empty.
        id = helper.insertMeal("Wrap", "Lunch", "10 min", "1 serving", "350 kcal", "Tortilla", "Roll it", "").toInt()
    }

    private fun open(id: Int): DetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java).putExtra("ID", id)
        // setup() runs the activity through create, start and resume, so the views are filled
        // before the test reads them.
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
    }

    private fun texts(activity: DetailsActivity) = with(activity) {
        // The order matches the fallback texts that unknownIdShowsTheFallbacks expects.
        listOf(recipeTitle, recipeType, recipeTime, recipeServe, recipeCalories, recipeIngredients, recipeInstructions)
            .map { it.text.toString() }
    }

    private fun snackbarText(activity: DetailsActivity): String {
        ShadowLooper.idleMainLooper()
        return (activity.findViewById(DesignR.id.snackbar_text) as TextView).text.toString()
    }

    private fun adLoaded(activity: DetailsActivity): Boolean {
        val field = DetailsActivity::class.java.getDeclaredField("interstitialAds").apply { isAccessible = true }
        return (field.get(activity) as InterstitialAd).isLoaded
    }

    @Test
    fun showsTheMealAndUpGoesBack() {
        val activity = open(id)
        assertEquals(listOf("Wrap", "Lunch", "10 min", "1 serving", "350 kcal", "Tortilla", "Roll it"), texts(activity))
        assertEquals(R.drawable.not_fav_icon, iconOf(activity.favButton))
        assertEquals("Recipe Details", activity.supportActionBar!!.title)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownIdShowsTheFallbacks() {
        assertEquals(
            listOf("No Name Found", "No TYPE Found", "No Pre Time Found", "No Servings Found", "No Calories Found",
                "No Ingredients Found", "No Instructions Found"),
            texts(open(99))
        )
    }

    @Test
    fun favouriteButtonTogglesAndShowsAnAdOnlyOnAdding() {
        val activity = open(id)
        assertTrue(adLoaded(activity))

        activity.favButton.performClick()
        assertEquals(1, helper.getFavorite(id))
        assertEquals(R.drawable.fav_icon, iconOf(activity.favButton))
        assertFalse("the interstitial was shown", adLoaded(activity))
        assertEquals("Added to favorite", snackbarText(activity))
        // snackbarText idled the looper, so the posted close ran and the activity requested a new
        // ad.
        assertTrue("closing it loads the next one", adLoaded(activity))
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) // the snackbar goes

        activity.favButton.performClick()
        assertEquals(0, helper.getFavorite(id))
        assertEquals(R.drawable.not_fav_icon, iconOf(activity.favButton))
        assertTrue("no interstitial on removal", adLoaded(activity))
        assertEquals("Delete from favorite", snackbarText(activity))
    }

    @Test
    fun adsOffHideTheBannerAndTheInterstitial() {
        assertEquals(View.VISIBLE, open(id).bannerAds.visibility)
        // commit() writes at once, so the activity opened next reads ShowAds as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("InterShared", Context.MODE_PRIVATE).edit().putBoolean("ShowAds", false).commit()
        val activity = open(id)
        assertEquals(View.GONE, activity.bannerAds.visibility)
        activity.favButton.performClick()
        // Still true means an ad was requested on start but show() never ran.
        assertTrue("no interstitial when ads are off", adLoaded(activity))
    }
}
