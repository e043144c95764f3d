/*
 * Holds one wrap-up entry: a JSON text of notes, its timestamp in seconds, a priority and an
 * all-day flag, and can cross process boundaries as a Parcelable. getItems turns the JSON into
 * Note and ExtItem objects, which formatSummary renders. toJson builds the same JSON layout from a
 * list, so the two must agree on the "wrapup" and "ext" keys. formatDay, isToday and isYesterday
 * work from the timestamp.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beltevan.worklifebalance.R
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ErrorLogger as ErrorLog
import unnamed.WorkLifeUtils as AppLogger

class WrapUp : Parcelable {
    /**
     * Either an object with a "wrapup" array and an optional "ext" array, or plain text that
     * getItems treats as one note.
     */
    @JvmField var json: String?
    @JvmField var timestamp: Long
    @JvmField var priority: Int
    /**
     * Kept as 0 or 1 so it can be written with writeInt.
     */
    @JvmField var allDay: Int

    constructor(json: String?, timestamp: Long, priority: Int, allDay: Boolean) {
        this.json = json
        this.timestamp = timestamp
        this.priority = priority
        this.allDay = if (allDay) 1 else 0
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order breaks the
     * other.
     */
    constructor(src: Parcel) {
        json = src.readString() // Nullable field retrieved after serialization
        timestamp = src.readLong()
        priority = src.readInt()
        allDay = src.readInt()
    }

    /**
     * Includes ext items; if a step throws, the text built so far is returned.
     */
    fun formatSummary(context: Context): String {
        var out = ""
        try {
            for (j in getItems(true)) {
                out += context.getString(R.string.fmt_todo_view, context.getString(if (j.done) R.string.stat_finished else R.string.stat_unfinished), j.note)
            }
        } catch (e: Exception) {
            ": " + e.message
        }
        return out
    }

    fun formatDay(): String {
        var secs = timestamp
        // Entries that are not all-day are shown on the following day
        if (allDay == 0) {
            // One day in seconds, e.g. 1000 becomes 87400.
            secs += 86400L
        }
        var s: String
        try {
            val date = Date()
            // A value of zero or less keeps the current time.
            if (secs > 0L) date.time = secs * 1000
            s = AppLogger.FMT_DAY_OF_WEEK.format(date)
        } catch (e: Exception) {
            ErrorLog.logException(e, AppLogger, "WLBalance.Utils")
            s = ""
        }
        return s
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getItems(withExt: Boolean): List<Note> {
        val items: MutableList<Note> = ArrayList()
        try {
            if (json != null && json!!.length > 0) {
                // Without a "wrapup" array, the whole text becomes a single note.
                var array: JSONArray? = getJsonArray(json, "wrapup")
                var size: Int
                if (array == null) {
                    items.add(Note(json))
                    size = 0
                } else {
                    size = array.length()
                    var i = 0
                    while (size > 0) {
                        // Each element is read as a string and parsed again as an object.
                        val s = array.getString(i)
                        val obj = JSONObject(s)
                        items.add(Note(obj))
                        i++
                        if (i >= size) break
                    }
                }
                if (withExt) {
                    // Ext items are appended after all wrapup notes.
                    array = getJsonArray(json, "ext")
                    size = if (array == null) 0 else array.length()
                    if (size > 0) {
                        var i = 0
                        while (true) {
                            val s = array!!.getString(i)
                            val obj = JSONObject(s)
                            items.add(ExtItem(obj))
                            i++
                            if (i >= size) break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On a parse error the notes gathered so far are returned.
            ErrorLog.logPrefixed(e, "getItems: ", AppLogger, "WLBalance.WrapNt")
        }
        return items
    }

    /**
     * Returns null when the text is empty or not JSON, when the key is missing, or when the value
     * under it is not an array.
     */
    fun getJsonArray(json: String?, key: String): JSONArray? {
        var array: JSONArray? = null
        try {
            if (json != null && json.length > 0) {
                val root = JSONObject(json)
                if (root.has(key)) array = root.get(key) as JSONArray
            }
        } catch (e: Exception) {
            ": " + e.message
        }
        return array
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json)
        dest.writeLong(timestamp)
        dest.writeInt(priority)
        dest.writeInt(allDay)
    }

    fun isToday(): Boolean {
        val range: Array<Long> = TimeRange.TODAY.getRange(0)
        // Start inclusive, end exclusive.
        return timestamp >= range[0] && timestamp < range[1]
    }

    fun isYesterday(): Boolean {
        val range: Array<Long> = TimeRange.TODAY.getRange(0)
        // Both bounds move back one day, 86400 s.
        return timestamp >= range[0] - 86400 && timestamp < range[1] - 86400
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WrapUp> {
            override fun createFromParcel(source: Parcel): WrapUp {
                return WrapUp(source)
            }

            override fun newArray(size: Int): Array<WrapUp?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun toJson(wrapup: List<Note?>?): String? {
            var result: String? = null
            try {
                val root = JSONObject()
                val array = JSONArray()
                val ext = JSONArray()
                if (wrapup != null) {
                    for (item in wrapup) {
                        if (item is ExtItem) ext.put(item.toJson())
                        else array.put(item!!.toJson())
                    }
                }
                root.put("wrapup", array)
                if (ext.length() > 0) root.put("ext", ext)
                result = root.toString()
            } catch (e: Exception) {
                ": " + e.message
            }
            return result
        }
    }
}
