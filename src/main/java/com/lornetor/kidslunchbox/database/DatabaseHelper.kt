/*
 * Stores lunchbox meals in one SQLite table and reads them back, either as whole rows mapped into
 * ListItem objects or one column at a time by row id. Callers get the shared helper through
 * getInstance. They add meals with insertMeal and flip the favourite flag with setFavorite, then
 * list rows by favourite flag or by type. Each single-field getter runs its own query and returns
 * a fixed fallback text when the id matches no row. The schema text, the column names and the
 * projection all live in the companion object, and every query here uses them.
 */
package com.lornetor.kidslunchbox.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lornetor.kidslunchbox.model.ListItem

/**
 * SQLiteOpenHelper calls onCreate the first time the file named by databaseName is opened, and
 * calls onUpgrade when databaseVersion is higher than the version stored in that file.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTableSql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        // Any version increase drops the whole table before rebuilding it, so every stored meal
        // and favourite flag is discarded rather than migrated.
        db.execSQL(" DROP TABLE IF EXISTS " + tableName)

        onCreate(db)
    }

    /**
     * Adds one meal with the favourite flag cleared and returns the new row id, or 0 when the
     * insert fails. Every field is stored as text, so values such as calories keep exactly the
     * format the caller passes in.
     */
    fun insertMeal(
        name: String, type: String, time: String, serve: String,
        calorie: String, ingredients: String, instructions: String, imageUrl: String
    ): Long {
        var insertId: Long = 0
        val db = this.readableDatabase
        val values = ContentValues()
        values.put(nameColumn, name)
        values.put(typeColumn, type)
        values.put(timeColumn, time)
        values.put(servingsColumn, serve)
        values.put(caloriesColumn, calorie)
        values.put(ingredientsColumn, ingredients)
        values.put(instructionsColumn, instructions)
        values.put(imageUrlColumn, imageUrl)
        values.put(favoriteColumn, false)
        // insert returns -1 on failure, while AUTOINCREMENT ids start at 1, so the check below
        // tells the two apart; a -1 is turned into 0 before it is returned.
        insertId = db.insert(tableName, null, values)
        if (insertId > 0) {
            // The connection is closed only after a successful insert; SQLiteOpenHelper opens it
            // again on the next readableDatabase or writableDatabase call.
            db.close()
        } else {
            insertId = 0
        }
        return insertId
    }

    /**
     * Looks up one column for one id and returns a fixed fallback text when no row matches;
     * getType, getTime, getServings, getCalories, getIngredients, getInstructions and getImageUrl
     * repeat this same pattern for their own columns.
     */
    fun getName(id: Int): String {
        var name = ""
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(nameColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )
        // _id is the primary key, so at most one row can match and only the first row is read.
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(nameColumn))
            cursor.close()
            return name
        } else {
            cursor.close()
            name = "No Name Found"
            return name
        }
    }

    /**
     * Builds a full ListItem for every row whose favourite flag is set, in the order SQLite
     * returns them, and returns an empty list when none are marked. The favourite column is
     * selected but is not copied into the items.
     */
    fun getFavoriteMeals(): List<Any> {
        val favoriteMeals: MutableList<ListItem> = ArrayList()
        // ContentValues binds a Boolean as 1 or 0, and the BOOLEAN column has numeric affinity, so
        // the text argument 1 compares equal to a stored true.
        val selectionArgs = arrayOf("1") // Favorite is true
        val cursor = writableDatabase.query(
            tableName,
            columnNames,
            "$favoriteColumn = ?",
            selectionArgs,
            null,
            null,
            null,
            null
        )
        // moveToFirst is false on an empty result, which skips the do-while loop entirely, so the
        // loop body only ever runs on a valid row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val item = ListItem()
                // getColumnIndexOrThrow throws if a name in columnNames does not match the table,
                // whereas getColumnIndex in the single-field getters returns -1 instead.
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(idColumn))
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn))
                item.type = cursor.getString(cursor.getColumnIndexOrThrow(typeColumn))
                item.time = cursor.getString(cursor.getColumnIndexOrThrow(timeColumn))
                item.servings = cursor.getString(cursor.getColumnIndexOrThrow(servingsColumn))
                item.calories = cursor.getString(cursor.getColumnIndexOrThrow(caloriesColumn))
                item.ingredients = cursor.getString(cursor.getColumnIndexOrThrow(ingredientsColumn))
                item.instructions = cursor.getString(cursor.getColumnIndexOrThrow(instructionsColumn))
                item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(imageUrlColumn))
                favoriteMeals.add(item)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return favoriteMeals
    }

    /**
     * Uses the same row mapping as getFavoriteMeals but keeps only rows whose type text matches
     * exactly. SQLite's default binary comparison is case sensitive, so Lunch does not match
     * lunch.
     */
    fun getMealsByType(type: String): List<Any> {
        val mealsByType: MutableList<ListItem> = ArrayList()
        val selectionArgs = arrayOf<String>(type)
        val cursor = writableDatabase.query(
            tableName,
            columnNames,
            "$typeColumn = ? ",
            selectionArgs,
            null,
            null,
            null,
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val item = ListItem()
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(idColumn))
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn))
                item.type = cursor.getString(cursor.getColumnIndexOrThrow(typeColumn))
                item.time = cursor.getString(cursor.getColumnIndexOrThrow(timeColumn))
                item.servings = cursor.getString(cursor.getColumnIndexOrThrow(servingsColumn))
                item.calories = cursor.getString(cursor.getColumnIndexOrThrow(caloriesColumn))
                item.ingredients = cursor.getString(cursor.getColumnIndexOrThrow(ingredientsColumn))
                item.instructions = cursor.getString(cursor.getColumnIndexOrThrow(instructionsColumn))
                item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(imageUrlColumn))
                mealsByType.add(item)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return mealsByType
    }

    /**
     * Sets or clears the favourite flag of one row. The affected-row count is discarded, so an id
     * with no row changes nothing and gives no signal.
     */
    fun setFavorite(id: Int, isFavorite: Boolean) {
        val values = ContentValues()
        values.put(favoriteColumn, isFavorite)
        writableDatabase.update(tableName, values, "$idColumn = ?", arrayOf(id.toString()))
    }

    fun getType(id: Int): String {
        var type = ""
        val db = this.readableDatabase

        val cursor = db.query(
            tableName,
            arrayOf(typeColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {

            type = cursor.getString(cursor.getColumnIndex(typeColumn))
            cursor.close()
            return type
        } else {
            cursor.close()
            // The fallback is an ordinary string, so a caller can only spot a missing row by
            // comparing against this exact text.
            type = "No TYPE Found"
            return type
        }
    }

    fun getTime(id: Int): String {
        var time = ""
        val db = this.readableDatabase

        val cursor = db.query(
            tableName,
            arrayOf(timeColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            time = cursor.getString(cursor.getColumnIndex(timeColumn))
            cursor.close()
            return time
        } else {
            cursor.close()
            time = "No Pre Time Found"
            return time
        }
    }

    fun getServings(id: Int): String {
        var servings = ""
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(servingsColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            servings = cursor.getString(cursor.getColumnIndex(servingsColumn))
            cursor.close()
            return servings
        } else {
            cursor.close()
            servings = "No Servings Found"
            return servings
        }
    }

    fun getCalories(id: Int): String {
        var cals = ""
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(caloriesColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            cals = cursor.getString(cursor.getColumnIndex(caloriesColumn))
            cursor.close()
            return cals
        } else {
            cursor.close()
            cals = "No Calories Found"
            return cals
        }
    }

    fun getIngredients(id: Int): String {
        var ingredients = ""
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(ingredientsColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            ingredients = cursor.getString(cursor.getColumnIndex(ingredientsColumn))
            cursor.close()
            return ingredients
        } else {
            cursor.close()
            ingredients = "No Ingredients Found"
            return ingredients
        }
    }

    fun getInstructions(id: Int): String {
        var instructions = ""
        val db = this.readableDatabase

        val cursor = db.query(
            tableName,
            arrayOf(instructionsColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            instructions = cursor.getString(cursor.getColumnIndex(instructionsColumn))
            cursor.close()
            return instructions
        } else {
            cursor.close()
            instructions = "No Instructions Found"
            return instructions

        }
    }

    /**
     * Returns the stored image text unchanged; nothing here checks its form before it goes to the
     * caller.
     */
    fun getImageUrl(id: Int): String {
        var imageUrl = ""
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(imageUrlColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            imageUrl = cursor.getString(cursor.getColumnIndex(imageUrlColumn))
            cursor.close()
            return imageUrl
        } else {
            cursor.close()
            imageUrl = "No IMAGE URL Found"
            return imageUrl
        }
    }

    /**
     * Returns the raw stored flag, 1 for favourite and 0 otherwise. A missing id also returns 0,
     * so it reads the same as a meal that is not a favourite.
     */
    fun getFavorite(id: Int): Int {
        var fav = 0
        val db = this.readableDatabase
        val cursor = db.query(
            tableName,
            arrayOf(favoriteColumn),
            "$idColumn = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            fav = cursor.getInt(cursor.getColumnIndex(favoriteColumn))
            cursor.close()
            return fav
        } else {
            cursor.close()
            return 0
        }
    }

    companion object {

        /**
         * Changing databaseName points the helper at a different file. Raising databaseVersion
         * runs onUpgrade, which empties the table.
         */
        private val databaseName = "Database.db"
        val tableName = "databaseTable"
        private val databaseVersion = 1

        val idColumn = "_id"
        val nameColumn = "name"
        val typeColumn = "type"
        val timeColumn = "time"
        val servingsColumn = "servings"
        val caloriesColumn = "calories"
        val ingredientsColumn = "ingredients"
        val instructionsColumn = "instructions"
        val imageUrlColumn = "image_url"
        val favoriteColumn = "favorite"

        /**
         * The AUTOINCREMENT primary key means SQLite never reuses an id, even after rows are
         * deleted, and the first row gets id 1.
         */
        private val createTableSql = (" CREATE TABLE " + tableName + " (  "
                + idColumn + "  INTEGER PRIMARY KEY AUTOINCREMENT,  "
                + nameColumn + "  TEXT,  "
                + typeColumn + "  TEXT, "
                + timeColumn + "  TEXT,  "
                + servingsColumn + "  TEXT,  "
                + caloriesColumn + "  TEXT,  "
                + ingredientsColumn + " TEXT,  "
                + instructionsColumn + "  TEXT,  "
                + imageUrlColumn + "  TEXT,  "
                + favoriteColumn + "  BOOLEAN )")

        /**
         * This is the projection for the two list queries; every name here must match a column
         * created above, or getColumnIndexOrThrow throws while rows are mapped.
         */
        private val columnNames = arrayOf(
            idColumn,
            nameColumn,
            typeColumn,
            timeColumn,
            servingsColumn,
            caloriesColumn,
            ingredientsColumn,
            instructionsColumn,
            imageUrlColumn,
            favoriteColumn
        )

        /**
         * The one shared helper kept for the process. It keeps the application context of the
         * first caller, never an activity.
         */
        private var instance: DatabaseHelper? = null

        // Creates the shared helper on first use and returns it afterwards
        fun getInstance(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = DatabaseHelper(context.applicationContext)
            }
            // instance was assigned above whenever it was null, so the cast always succeeds.
            return instance as DatabaseHelper
        }
    }
}
