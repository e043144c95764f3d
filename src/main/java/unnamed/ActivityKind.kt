/*
 * Each area pairs its stored id with a color resource; names come from the string array by id, and
 * colors and tints come from the color resource. fromId maps stored ids back to areas, and the
 * aliases let other screens call the same lookups by their own names.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.R

/**
 * The life areas an act belongs to. id is the a_id stored with acts and the index of the area in
 * R.array.life_areas; ALL (0) stands for every area.
 */
enum class ActivityKind(@JvmField val id: Int, @JvmField val colorRes: Int) {
    ALL(0, R.color.area_all),
    HEALTH(1, R.color.area_health),
    FUN_HOBBIES(2, R.color.area_fun_hobbies),
    PERSONAL_GROWTH(3, R.color.area_personal_growth),
    CONTRIBUTION_TO_SOCIETY(4, R.color.area_contribution),
    CAREER(5, R.color.area_career),
    FAMILY_RELATIONSHIPS(6, R.color.area_family),
    FRIENDS_SOCIAL_LIFE(7, R.color.area_friends),
    REST_SLEEP(8, R.color.area_rest_sleep);

    /**
     * code is always the same as id.
     */
    @JvmField val code: Int = id

    /**
     * Needs the array's order to match the ids: CAREER, id 5, reads the sixth entry.
     */
    fun getName(context: Context): String = context.resources.getStringArray(R.array.life_areas)[id]

    fun getColor(context: Context): Int = ContextCompat.getColor(context, colorRes)

    /**
     * A null context gives a null tint list.
     */
    fun getTintList(context: Context?): ColorStateList? = context?.let { ColorStateList.valueOf(getColor(it)) }

    companion object {
        /** All the areas, ALL first. */
        @JvmField
        val VALUES = values()

        /** The area with this id; an unknown id gives ALL. */
        @JvmStatic
        fun fromId(id: Int): ActivityKind = values().firstOrNull { it.id == id } ?: ALL

        /** fromId, as the habit screens call it. */
        @JvmStatic
        fun fromCode(code: Int): ActivityKind = fromId(code)
    }

    /** getName and getTintList, as the habit screens call them. */
    fun label(context: Context): String = getName(context)
    fun displayName(context: Context): String = getName(context)
    fun tint(context: Context?): ColorStateList? = getTintList(context)
}
