/*
 * Holds a reflection form: parallel arrays of questions, hints and answers, plus a rating, start
 * and end times and a filled flag. It is built either from string-array resources or from a
 * Parcel, and writeToParcel writes the fields in the same order the Parcel constructor reads them.
 * Answers round-trip through a pipe-separated string with serialize and parse. summarize renders
 * the answered questions and the rating label as HTML text.
 */
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beltevan.worklifebalance.R

class ReflectionNotes : Parcelable {
    constructor(context: Context) {
        this.questions = context.resources.getStringArray(R.array.reflect_questions)
        this.hints = context.resources.getStringArray(R.array.reflect_hints)
        // count is the shorter array's length, so every index below count exists in both questions
        // and hints.
        count = minOf(questions?.size ?: 0, hints?.size ?: 0)
        answers = Array(count) { "" }
    }
    constructor(src: Parcel) {
        // Fields must be read in the exact order writeToParcel writes them.
        count = src.readInt()
        // Each array is preallocated to count, because readStringArray fills an existing array of
        // the same length.
        questions = Array(count) { "" }
        src.readStringArray(questions)
        hints = Array(count) { "" }
        src.readStringArray(hints)
        answers = Array(count) { "" }
        src.readStringArray(answers)
        rating = src.readInt()
        startTime = src.readLong()
        endTime = src.readLong()
        filled = src.readInt()
        extra = src.readInt()
    }

    /**
     * filled becomes 1 once parse has found a nonblank note.
     */
    val isFilled get() = filled != 0

    var startTime: Long = 0L
    var endTime: Long = 0L

    @JvmField
    var count: Int = 0
    @JvmField
    var rating: Int = 0
    @JvmField
    var questions: Array<String>? = null
    @JvmField
    var hints: Array<String>? = null
    @JvmField
    var answers: Array<String> = Array(0) { "" }

    var filled: Int = 0
    var extra: Int = 0

    override fun describeContents() = 0

    fun summarize(context: Context): String {
        var noteString = ""
        try {
            if (count > 0) {
                // Each item adds "question:<br/><i>answer</i><br/><br/>", with newlines in the
                // answer turned into <br/>.
                noteString = (0 until count).fold(noteString) { acc, i ->
                    getItem(i)?.let { item ->
                        acc.plus(
                            WorkLifeUtils.formatString(
                                "%s:<br/><i>%s</i><br/><br/>", item.key, item.value?.replace("\n", "<br/>")
                            )
                        )
                    } ?: acc
                }
            }
            // rating indexes the label array directly; an out-of-range rating throws and is
            // caught, keeping the text built so far.
            val ratingText = context.resources.getStringArray(R.array.self_rate_levels)[rating]
            if (!ratingText.isNullOrEmpty()) {
                noteString += context.getString(R.string.msg_reflect_eval, ratingText)
            }
        } catch (e: Exception) {
            ": ${e.message}"
        }
        return noteString
    }

    fun getItem(i: Int): ReflectionItem? {
        if (i < 0 || i >= count) return null
        val key = questions!![i]
        val hint = hints!![i]
        val answer = answers[i]
        return ReflectionItem(key, hint, answer)
    }

    /**
     * Example: rating 3 with answers ["a", "b"] gives "3|a|b".
     */
    fun serialize() = (0 until count).fold(rating.toString()) { acc, i ->  acc.plus("|${answers[i]}") }

    fun parse(note: String?) {
        try {
            // The pipe is escaped because split takes a regex here.
            val answersList = if (note.isNullOrBlank()) null else note.split("\\|".toRegex()).toTypedArray()
            if (!answersList.isNullOrEmpty()) {
                filled = 1
                // Copies at most count answers; with count 2, "3|a" sets rating 3 and answers[0]
                // to "a" and leaves answers[1] unchanged.
                val n = minOf(answersList.size - 1, count)
                rating = answersList[0].toInt()
                for (i in 0 until n) {
                    answers[i] = answersList[i + 1]
                }
            }
        } catch (e: Exception) {
            ": ${e.message}"
        }
    }

    /**
     * The order must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeStringArray(questions)
        dest.writeStringArray(hints)
        dest.writeStringArray(answers)
        dest.writeInt(rating)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeInt(filled)
        dest.writeInt(extra)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<ReflectionNotes> {
        override fun createFromParcel(src: Parcel): ReflectionNotes {
            return ReflectionNotes(src)
        }
        override fun newArray(i: Int): Array<ReflectionNotes?> {
            return arrayOfNulls(i)
        }
    }
}
