/*
 * Holds six saved user-data sections and a last-update time, and moves them between three forms:
 * the JSON contents of a saved-game Snapshot, JSON bytes for writing back, and an Android Parcel.
 * Each section is stored under its own key as a nested JSON string carrying "data" and
 * "updated_dttm", which loadJson parses and toJsonBytes writes out again. The Parcel constructor
 * and writeToParcel must use the same field order. Failures are logged rather than thrown, except
 * in toJsonBytes, so a caller may get an object with some sections null.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.games.snapshot.Snapshot
import org.json.JSONObject

class WLBalance: Parcelable {

    constructor() {

    }

    constructor(store: Snapshot) {
        try {
            // The contents are decoded as UTF-8, which matches the default charset of toByteArray
            // in toJsonBytes. updatedDttm is then taken from the snapshot metadata, not from the
            // JSON's "updated_dttm" key, which loadJson never reads.
            loadJson(String(store.snapshotContents.readFully(), Charsets.UTF_8))
            updatedDttm = store.metadata.lastModifiedTimestamp
            WorkLifeUtils.formatString(
                "Loaded snapshot saved at %s",
                WorkLifeUtils.formatDttmShortMs(updatedDttm, true)
            )
        }
        catch(e: Exception) {
            // Failures from reading the contents or the metadata land here. loadJson catches its
            // own errors.
            ErrorLogger.logException(e, ": ", WorkLifeUtils, "WLBalance.SyncWLB")
        }
    }

    /**
     * Copies only each section's updatedTime, with null data, plus updatedDttm. A null section in
     * the source throws at its !! and is logged. Sections before it are already set and the rest
     * stay null: with dailyNotes null, acts and trackedActs are copied, while the last four remain
     * null.
     */
    constructor(wlBalance: WLBalance) {
        try {
            updatedDttm = wlBalance.updatedDttm
            acts = SavedUserData(null, wlBalance.acts!!.updatedTime)
            trackedActs = SavedUserData(null, wlBalance.trackedActs!!.updatedTime)
            dailyNotes = SavedUserData(null, wlBalance.dailyNotes!!.updatedTime)
            userData = SavedUserData(null, wlBalance.userData!!.updatedTime)
            habits = SavedUserData(null, wlBalance.habits!!.updatedTime)
            trackedHabits = SavedUserData(null, wlBalance.trackedHabits!!.updatedTime)
        }
        catch(e: Exception) {
            ErrorLogger.logException(e, ": ", WorkLifeUtils, "WLBalance.SyncWLB")
        }
    }

    /**
     * An empty string changes nothing. A missing key gives an empty SavedUserData(), and an inner
     * string that is not valid JSON, or that lacks "data" or "updated_dttm", gives null. A section
     * is never left unset while later sections are read.
     */
    fun loadJson(json: String) {
        try {
            if (json.isNotEmpty()) {
                val data = JSONObject(json)

                acts = if (data.has("user_acts")) {
                    // The cast sits outside the inner try. A non-string value throws
                    // ClassCastException into the outer catch, which skips every later section, so
                    // those keep their previous values.
                    val jData = (data["user_acts"] as String)
                    try {
                        val obj = JSONObject(jData)
                        // getString and getLong throw if a key is missing, which sends that
                        // section to null.
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }

                trackedActs = if (data.has("user_tracked_acts")) {
                    val jData = (data["user_tracked_acts"] as String)
                    try {
                        val obj = JSONObject(jData)
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }

                dailyNotes = if (data.has("user_daily_notes")) {
                    val jData = (data["user_daily_notes"] as String)
                    try {
                        val obj = JSONObject(jData)
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }

                userData = if (data.has("user_data")) {
                    val jData = (data["user_data"] as String)
                    try {
                        val obj = JSONObject(jData)
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }

                habits = if (data.has("user_habits")) {
                    val jData = (data["user_habits"] as String)
                    try {
                        val obj = JSONObject(jData)
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }

                trackedHabits = if (data.has("user_tracked_habits")) {
                    val jData = (data["user_tracked_habits"] as String)
                    try {
                        val obj = JSONObject(jData)
                        SavedUserData(obj.getString("data"), obj.getLong("updated_dttm"))
                    }
                    catch (ex: Exception) {
                        WorkLifeUtils.logError("WLBalance.SavedUD", ex.message.toString())
                        null
                    }
                }
                else {
                    SavedUserData()
                }
            }
        }
        catch (e: Exception) {
            ErrorLogger.logException(e, ": ", WorkLifeUtils, "WLBalance.SyncWLB")
        }
    }

    /**
     * Builds the same keys that loadJson reads, plus a top-level "updated_dttm". With org.json,
     * putting a null value removes the key, so a null section is omitted and reloads as an empty
     * SavedUserData(). An exception while building leaves res null, and the !! then throws a
     * NullPointerException to the caller.
     */
    fun toJsonBytes(): ByteArray {
        var res: String? = null
        try {
            val balanceData = JSONObject()
            balanceData.put("user_acts", acts?.toJson())
            balanceData.put("user_tracked_acts", trackedActs?.toJson())
            balanceData.put("user_daily_notes", dailyNotes?.toJson())
            balanceData.put("user_data", userData?.toJson())
            balanceData.put("user_habits", habits?.toJson())
            balanceData.put("user_tracked_habits", trackedHabits?.toJson())
            balanceData.put("updated_dttm", updatedDttm)
            res = balanceData.toString()
        }
        catch (e: Exception) {
        }

        return res!!.toByteArray()
    }

    /**
     * Stays 0 until a snapshot, copy or parcel supplies it.
     */
    var updatedDttm = 0L
    var acts: SavedUserData? = null
    var trackedActs: SavedUserData? = null
    var dailyNotes: SavedUserData? = null
    var userData: SavedUserData? = null
    var habits: SavedUserData? = null
    var trackedHabits: SavedUserData? = null

    override fun describeContents() = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them. SavedUserData's class loader
     * lets readParcelable build each section, and a section written as null reads back as null.
     */
    constructor(parcel: Parcel) {
        acts = parcel.readParcelable(SavedUserData::class.java.classLoader)
        trackedActs = parcel.readParcelable(SavedUserData::class.java.classLoader)
        dailyNotes = parcel.readParcelable(SavedUserData::class.java.classLoader)
        userData = parcel.readParcelable(SavedUserData::class.java.classLoader)
        habits = parcel.readParcelable(SavedUserData::class.java.classLoader)
        trackedHabits = parcel.readParcelable(SavedUserData::class.java.classLoader)
        updatedDttm = parcel.readLong()
    }

    /**
     * Any change to this order must be made in the Parcel constructor too, or the fields will be
     * read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(acts, flags)
        parcel.writeParcelable(trackedActs, flags)
        parcel.writeParcelable(dailyNotes, flags)
        parcel.writeParcelable(userData, flags)
        parcel.writeParcelable(habits, flags)
        parcel.writeParcelable(trackedHabits, flags)
        parcel.writeLong(updatedDttm)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up when it
     * rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WLBalance> {
        override fun createFromParcel(parcel: Parcel): WLBalance {
            return WLBalance(parcel)
        }

        override fun newArray(size: Int): Array<WLBalance?> {
            return arrayOfNulls(size)
        }
    }
}
