/*
 * Shows one recipe's details and lets the user toggle whether it is a favorite. Each field is read
 * from DatabaseHelper using the integer "ID" extra of the launching intent. onCreate binds the
 * views, fills them through populateRecipe, wires the favorite button and loads the recipe image.
 * The favorite state is held in the favorite field and written back to the database on each tap.
 * An interstitial ad is requested at creation and again after each close, and is shown only when a
 * tap adds a favorite and AdUtils.shouldShowAds allows it; the banner is loaded but hidden when
 * ads are not allowed.
 */
package com.lornetor.kidslunchbox.activites

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lornetor.kidslunchbox.R
import com.lornetor.kidslunchbox.database.DatabaseHelper
import com.lornetor.kidslunchbox.imageloading.AdUtils
import com.lornetor.kidslunchbox.imageloading.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class DetailsActivity : AppCompatActivity() {
    private lateinit var interstitialAds: InterstitialAd
    private var hideTask: Runnable? = null

    /**
     * Requests an interstitial only when none is pending or ready, so calls from both onCreate and
     * onAdClosed do not stack requests. interstitialAds must be assigned first, since it is
     * lateinit.
     */
    private fun loadInterstitial() {
        if (!interstitialAds.isLoading && !interstitialAds.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            interstitialAds.loadAd(adRequest)
        }
    }

    /**
     * Does nothing when no ad has finished loading or ads are turned off; the favorite change has
     * already been saved before this is reached.
     */
    private fun showInterstitial() {
        if (interstitialAds.isLoaded && AdUtils.shouldShowAds(this)) {
            interstitialAds.show()
        }
    }

    lateinit var bannerAds: AdView

    lateinit var helper: DatabaseHelper
    lateinit var recipeTitle: TextView
    lateinit var recipeType: TextView
    lateinit var recipeTime: TextView
    lateinit var recipeServe: TextView
    lateinit var recipeCalories: TextView
    lateinit var recipeIngredients: TextView
    lateinit var recipeInstructions: TextView
    lateinit var title: String
    lateinit var type: String
    lateinit var time: String
    lateinit var serve: String
    lateinit var calories: String
    lateinit var ingredient: String
    lateinit var instruction: String
    lateinit var recipeImage: ImageView
    lateinit var favButton: FloatingActionButton
    /**
     * 0 means not a favorite; any other value from getFavorite picks the filled icon, while taps
     * only ever set it to 0 or 1.
     */
    private var favorite = 0
    private var recipeId = 0
    private val handler = Handler()

    private fun populateRecipe() {
        // Returns -1 when the extra is missing. Any negative id leaves every view empty and the
        // lateinit String fields unassigned, so reading those fields later would throw.
        recipeId = intent.getIntExtra("ID", -1)
        if (recipeId >= 0) {
            title = helper.getName(recipeId)
            recipeTitle.text = title

            type = helper.getType(recipeId)
            recipeType.text = type

            time = helper.getTime(recipeId)
            recipeTime.text = time

            serve = helper.getServings(recipeId)
            recipeServe.text = serve

            calories = helper.getCalories(recipeId)
            recipeCalories.text = calories

            ingredient = helper.getIngredients(recipeId)
            recipeIngredients.text = ingredient

            instruction = helper.getInstructions(recipeId)
            recipeInstructions.text = instruction

            // For example, getFavorite returning 1 shows fav_icon, and the next tap flips favorite
            // to 0 and swaps in not_fav_icon.
            favorite = helper.getFavorite(recipeId)
            if (favorite == 0) {
                favButton.setImageResource(R.drawable.not_fav_icon)
            } else {
                favButton.setImageResource(R.drawable.fav_icon)
            }
        }
    }

    override fun onCreate (savedInstanceState: Bundle?)  {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_activity_layout)

        if (supportActionBar != null) {
            supportActionBar!!.title = "Recipe Details"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // helper must be set before populateRecipe and the click listener, which both read through
        // it.
        helper = DatabaseHelper.getInstance(this)

        interstitialAds = InterstitialAd(this)
        interstitialAds.adUnitId = getString(R.string.ad_unit_id_Interstitial)

        // Each close triggers a new request, so the next added favorite can show a fresh ad;
        // onDestroy clears this listener.
        interstitialAds.adListener = object : AdListener() {
            override fun onAdClosed() {
                loadInterstitial()
            }
        }

        // The banner request is sent whatever shouldShowAds returns; only the banner's visibility
        // depends on it.
        bannerAds = findViewById(R.id.bannerAds) as AdView
        val adRequest = AdRequest.Builder().build()
        bannerAds.loadAd(adRequest)

        if (!AdUtils.shouldShowAds(this)) {
            bannerAds.visibility = View.GONE
        }

        // Every view must be bound before populateRecipe writes to it; touching a lateinit view
        // earlier throws UninitializedPropertyAccessException.
        recipeTitle = findViewById(R.id.recipe_title) as TextView
        recipeType = findViewById(R.id.recipe_type) as TextView
        recipeTime = findViewById(R.id.recipe_time) as TextView
        recipeServe = findViewById(R.id.recipe_serve) as TextView
        recipeCalories = findViewById(R.id.recipe_calories) as TextView
        recipeIngredients = findViewById(R.id.recipe_ingredient_list_text) as TextView
        recipeInstructions = findViewById(R.id.recipe_instructions_list_text) as TextView
        recipeImage = findViewById(R.id.recipe_image) as ImageView
        favButton = findViewById(R.id.fav_button) as FloatingActionButton
        populateRecipe()

        favButton.setOnClickListener (object : View.OnClickListener {
            override fun onClick (view: View) {
                // Updates both the local flag and the database row, so the icon and stored value
                // stay in step. Only the add branch may show an interstitial.
                if (favorite == 0) {
                    favorite = 1
                    helper.setFavorite(recipeId, true)
                    favButton.setImageResource(R.drawable.fav_icon)
                    Snackbar.make(view, "Added to favorite", Snackbar.LENGTH_SHORT).show()
                    showInterstitial()
                } else {
                    favorite = 0
                    helper.setFavorite(recipeId, false)
                    favButton.setImageResource(R.drawable.not_fav_icon)
                    Snackbar.make(view, "Delete from favorite", Snackbar.LENGTH_SHORT).show()
                }
            }
        })

        // Uses the recipeId set inside populateRecipe, so this must run after that call.
        ImageLoader.loadImage(this, helper.getImageUrl(recipeId), recipeImage)

        loadInterstitial()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideTask)
        // Dropping the listener stops onAdClosed from calling loadInterstitial after the activity
        // is gone.
        interstitialAds.adListener = null
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up navigation behaves like Back, and the superclass result is still returned for every
        // item.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(hideTask)
    }
}
