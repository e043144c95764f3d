/*
 * Holds one act's fields and moves them through Parcels. The copy constructor and the parcel
 * constructor both feed the primary one, and writeToParcel writes the nine fields in the order the
 * parcel constructor reads them. The class is open, so subclasses can extend it.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * An activity the user can track: a built-in one (uid 0) or one the user designed. Durations are
 * in seconds: expDur is the target, maxDur the limit after which a running act times out.
 */
open class Act(
    @JvmField var id: Int,
    @JvmField var name: String?,
    @JvmField var aid: Int,
    @JvmField var uid: Int,
    @JvmField var autoFlag: Int,
    @JvmField var expDur: Int,
    @JvmField var maxDur: Int,
    @JvmField var unlockedLevel: Int,
    @JvmField var updDttm: Long
) : Parcelable {

    /**
     * Only id, name and aid are set; every other field is 0.
     */
    constructor(id: Int, name: String?, aid: Int) : this(id, name, aid, 0, 0, 0, 0, 0, 0L)

    /**
     * Copies every field of other; the name string is shared, not duplicated.
     */
    constructor(other: Act) : this(other.id, other.name, other.aid, other.uid, other.autoFlag, other.expDur,
        other.maxDur, other.unlockedLevel, other.updDttm)

    /**
     * Reads in writeToParcel's order: id, name, aid, uid, autoFlag, expDur, maxDur, unlockedLevel,
     * updDttm. A change to one side must be made on the other.
     */
    protected constructor(src: Parcel) : this(src.readInt(), src.readString(), src.readInt(), src.readInt(),
        src.readInt(), src.readInt(), src.readInt(), src.readInt(), src.readLong())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(aid)
        dest.writeInt(uid)
        dest.writeInt(autoFlag)
        dest.writeInt(expDur)
        dest.writeInt(maxDur)
        dest.writeInt(unlockedLevel)
        dest.writeLong(updDttm)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Act> {
            override fun createFromParcel(source: Parcel): Act = Act(source)
            override fun newArray(size: Int): Array<Act?> = arrayOfNulls(size)
        }
    }
}
