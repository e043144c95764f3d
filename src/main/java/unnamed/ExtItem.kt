package unnamed

import org.json.JSONObject

/** A wrap-up item that was not on the day's to-do list. */
class ExtItem(json: JSONObject) : Note(json)
