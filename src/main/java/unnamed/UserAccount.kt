/*
 * Holds one account's fields in memory and moves them between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, since a Parcel is
 * read back strictly in the order it was written. The level is never written; it is rebuilt from
 * XP through setXp, which counts how many entries of levelThresholds the XP reaches.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * The local account (row of UserAccount_t) with the user data the screens show: XP, level and
 * gems, the day's claims and the leaderboard ranks. playerId holds the linked e-mail; the
 * *SyncDttm fields are the times of the last cloud save of each kind of data.
 */
class UserAccount(
    @JvmField var id: Int,
    @JvmField var displayName: String?,
    @JvmField var globalId: String?,
    @JvmField var playerId: String?,
    @JvmField var updDttm: Long
) : Parcelable {
    /**
     * The sync times start at -1 until set; writeToParcel packs these seven into one long array in
     * the order wlb, uact, tract, dnote, udata, hab, trhab, with stale written after it.
     */
    @JvmField var wlbSavedDttm: Long = -1
    @JvmField var uactSyncDttm: Long = -1
    @JvmField var tractSyncDttm: Long = -1
    @JvmField var dnoteSyncDttm: Long = -1
    @JvmField var udataSyncDttm: Long = -1
    @JvmField var stale: Int = 0
    @JvmField var habSyncDttm: Long = -1
    @JvmField var trhabSyncDttm: Long = -1
    @JvmField var xp: Float = 0f
    @JvmField var userLevel: Int = 1
    @JvmField var gemstones: Int = 0
    @JvmField var claimedGems: Int = 0
    @JvmField var claims: IntArray = IntArray(0)
    @JvmField var modeRanks: IntArray = IntArray(0)

    /**
     * userId, email and linkedId are read-only aliases of id and playerId.
     */
    val userId: Int get() = id
    val email: String? get() = playerId
    val linkedId: String? get() = playerId
    /** Time of the cloud save the local data was last synced with. */
    val syncTime: Long get() = wlbSavedDttm

    /** Sets the XP and the level it gives. */
    fun setXp(value: Float) {
        xp = value
        // Counts the thresholds at or below the XP: 100 XP passes 0, 30 and 90, giving level 3;
        // 1350 XP or more gives 10; XP below 0 gives level 0.
        userLevel = levelThresholds.count { it <= value }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(displayName)
        dest.writeString(globalId)
        dest.writeString(playerId)
        dest.writeLong(updDttm)
        // The array order here must match the indexes 0 to 6 read back in createFromParcel.
        dest.writeLongArray(longArrayOf(wlbSavedDttm, uactSyncDttm, tractSyncDttm, dnoteSyncDttm, udataSyncDttm,
            habSyncDttm, trhabSyncDttm))
        dest.writeInt(stale)
        dest.writeFloat(xp)
        dest.writeInt(gemstones)
        dest.writeInt(claimedGems)
        dest.writeIntArray(claims)
        dest.writeIntArray(modeRanks)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** The XP each level starts at; level 1 starts at 0. */
        @JvmField
        val levelThresholds = intArrayOf(0, 30, 90, 180, 300, 450, 630, 840, 1080, 1350)

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserAccount> {
            override fun createFromParcel(src: Parcel): UserAccount {
                val a = UserAccount(src.readInt(), src.readString(), src.readString(), src.readString(), src.readLong())
                val times = src.createLongArray()!!
                a.wlbSavedDttm = times[0]
                a.uactSyncDttm = times[1]
                a.tractSyncDttm = times[2]
                a.dnoteSyncDttm = times[3]
                a.udataSyncDttm = times[4]
                a.habSyncDttm = times[5]
                a.trhabSyncDttm = times[6]
                a.stale = src.readInt()
                // setXp is used instead of assigning xp, so userLevel, which is not in the parcel,
                // is recomputed.
                a.setXp(src.readFloat())
                a.gemstones = src.readInt()
                a.claimedGems = src.readInt()
                a.claims = src.createIntArray()!!
                a.modeRanks = src.createIntArray()!!
                return a
            }

            override fun newArray(size: Int): Array<UserAccount?> = arrayOfNulls(size)
        }
    }
}
