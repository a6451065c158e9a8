/*
 * On create it takes the shared DatabaseHelper, fills the meal table from the raw meals JSON when
 * the table is empty, and gives the RecyclerView a linear layout, but sets no adapter there. The
 * rows come from showMeals, which onResume and each menu choice call: it titles the action bar
 * with the current type and hands either the favourite meals or the meals of that type to a new
 * RecipeAdapter. Because onResume always follows onCreate, the layout manager is in place before
 * the first adapter.
 */
package com.lornetor.kidslunchbox.activites

import android.database.DatabaseUtils
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import com.lornetor.kidslunchbox.R
import com.lornetor.kidslunchbox.adapter.RecipeAdapter
import com.lornetor.kidslunchbox.database.DatabaseHelper
import org.json.JSONArray

/**
 * The launcher: a list of the meals of one type, or of the favourites, chosen from the menu.
 */
class MainActivity : AppCompatActivity() {
    lateinit var helper: DatabaseHelper
    lateinit var recipeList: RecyclerView
    /**
     * Must match a type as stored in the table, or the favourites string; it doubles as the action
     * bar title.
     */
    private var type = "Lunch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_layout)

        helper = DatabaseHelper.getInstance(this)
        // The bundled meals are put in once, on the first start.
        if (DatabaseUtils.queryNumEntries(helper.readableDatabase, DatabaseHelper.tableName) == 0L) {
            insertBundledMeals()
        }

        recipeList = findViewById(R.id.recipe_list) as RecyclerView
        recipeList.layoutManager = LinearLayoutManager(this)
    }

    private fun insertBundledMeals() {
        // Each array entry must carry all eight keys as strings, since getString throws on a
        // missing one.
        val json = resources.openRawResource(R.raw.meals).bufferedReader().use { it.readText() }
        val meals = JSONArray(json)
        for (i in 0 until meals.length()) {
            val meal = meals.getJSONObject(i)
            helper.insertMeal(
                meal.getString("name"), meal.getString("type"), meal.getString("time"),
                meal.getString("servings"), meal.getString("calories"), meal.getString("ingredients"),
                meal.getString("instructions"), meal.getString("imageUrl")
            )
        }
    }

    // Runs again when the details screen closes, so the hearts and the favourites follow its changes.
    override fun onResume() {
        super.onResume()
        showMeals()
    }

    private fun showMeals() {
        supportActionBar?.title = type
        val meals = if (type == getString(R.string.favorites)) helper.getFavoriteMeals() else helper.getMealsByType(type)
        recipeList.adapter = RecipeAdapter(meals, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // Each menu title is a meal type as stored, or Favorites.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        type = item!!.title.toString()
        showMeals()
        return true
    }
}
