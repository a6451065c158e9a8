/*
 * Binds recipe ListItem entries to cards in a RecyclerView, and opens DetailsActivity with the
 * item's id when a card is tapped. A tap counter is kept in SharedPreferences, so it carries
 * across adapter instances and app restarts. Every third tap tries to show an interstitial first,
 * and the details screen starts only after that ad closes or fails. The favorite icon on each card
 * is read from DatabaseHelper at bind time.
 */
package com.lornetor.kidslunchbox.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lornetor.kidslunchbox.R
import com.lornetor.kidslunchbox.activites.DetailsActivity
import com.lornetor.kidslunchbox.model.ListItem
import com.lornetor.kidslunchbox.database.DatabaseHelper
import com.lornetor.kidslunchbox.imageloading.AdUtils
import com.lornetor.kidslunchbox.imageloading.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class RecipeAdapter(listItems: List<Any>, private val context: Context) : RecyclerView.Adapter <RecyclerView.ViewHolder>() {
    /**
     * listItems must be an ArrayList at runtime or this cast throws ClassCastException. Each
     * element must also be a ListItem for onBindViewHolder.
     */
    private val items: ArrayList<Any> = listItems as ArrayList<Any>

    /**
     * Restored from "NumberCount" in init, so the every-third-tap rule carries over between
     * sessions.
     */
    private var clickCount: Int = 0
    private val preferencesName = "InterShared"
    private var preferences: SharedPreferences?
    private val databaseHelper: DatabaseHelper

    private var interstitialAd: InterstitialAd

    init {
        this.databaseHelper = DatabaseHelper.getInstance(context)
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        this.clickCount = preferences!!.getInt("NumberCount", 0)

        interstitialAd= InterstitialAd(context).apply {
            adUnitId = context.getString(R.string.ad_unit_id_Interstitial)
        }

        loadAd()
    }

    /**
     * Skips the request while one is in flight or an ad is already waiting. It is called once from
     * init and again after each closed ad.
     */
    private fun loadAd() {

        if (!interstitialAd.isLoading && !interstitialAd.isLoaded) {
            val adRequest = AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build()
            interstitialAd.loadAd(adRequest)
        }
    }

    private fun showAd() {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
        else {
            Toast.makeText(context, "Ad not show", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RecipeViewHolder
        val item = items[position] as ListItem
        viewHolder.titleView.text = item.name
        viewHolder.serveView.text = item.servings
        viewHolder.calorieView.text = item.calories
        viewHolder.timeView.text = item.time

        ImageLoader.loadImage(this.context, item.imageUrl, viewHolder.recipeImage)

        // The listener captures this position's item and intent, and rebinding a recycled holder
        // replaces it with the new item's.
        holder.itemView.setOnClickListener{
            var intent = Intent(this.context, DetailsActivity::class.java)
            intent.putExtra("ID", item.id)

            var editor = preferences?.edit()

            // The count is saved before the ad check, so a third tap still counts when no ad is
            // shown. For example, a stored 5 becomes 6, and 6 % 3 == 0, so an ad is tried; the
            // next chance comes at 9.
            clickCount++
            editor!!.putInt("NumberCount", clickCount)
            editor.apply()

            // Every third opened recipe shows an interstitial before the details screen
            if (clickCount % 3 == 0 && AdUtils.shouldShowAds(context)){
                // With no ad ready the details open at once, and no ad is tried again until the
                // count reaches the next multiple of three.
                if (interstitialAd.isLoaded) {
                    showAd()

                    // The listener is attached right after show(). On this path the details screen
                    // opens only from these callbacks, not from the click itself.
                    interstitialAd.adListener = object: AdListener(){
                        override fun onAdClosed() {
                            // A fresh ad is requested for the next third click before the details
                            // open. This click's listener goes first, so no later load reopens them.
                            interstitialAd.adListener = null
                            loadAd()
                            context.startActivity(intent)
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            context.startActivity(intent)
                        }
                    }
                } else {
                    context.startActivity(intent)
                }
            } else {
                context.startActivity(intent)
            }
        }

        // Queried on every bind, so a card shows changes made in DetailsActivity once that row is
        // rebound.
        if (databaseHelper.getFavorite(item.id) == 0) {
            viewHolder.favButton.setImageResource(R.drawable.not_fav_icon)
        } else {
            viewHolder.favButton.setImageResource(R.drawable.fav_icon)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself. The parent is still
        // passed so the view's layout params are resolved against it.
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.new_layout, viewGroup, false)
        return RecipeViewHolder(view)
    }

    /**
     * Looks up each child view once per holder, so binding only sets values. Each id must exist in
     * new_layout or the non-null casts throw.
     */
    inner class RecipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.recipe_title) as TextView
        val serveView: TextView = itemView.findViewById(R.id.recipe_serve) as TextView
        val calorieView: TextView = itemView.findViewById(R.id.recipe_calorie) as TextView
        val timeView: TextView = itemView.findViewById(R.id.recipe_time) as TextView
        val favButton: ImageView = itemView.findViewById(R.id.fav_button) as ImageView
        val recipeImage: ImageView = itemView.findViewById(R.id.recipe_image) as ImageView
    }
}
