/*
 * Every field starts at 0 or an empty string, so any column a query does not set reads that way.
 */
package com.lornetor.kidslunchbox.model

/**
 * One meal row, as the list queries of DatabaseHelper fill it.
 */
class ListItem {
    var id: Int = 0
    var name: String = ""
    var type: String = ""
    var time: String = ""
    var servings: String = ""
    var calories: String = ""
    var ingredients: String = ""
    var instructions: String = ""
    var imageUrl: String = ""
}
