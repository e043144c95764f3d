/*
 * Copies a collection into an Object array, trusting the iterator over the reported size: the
 * array grows by 1.5x if the iterator yields more elements than size said, and is trimmed if it
 * yields fewer. The two-argument form reuses the caller's array when it is large enough, nulls the
 * slot after the last element, and otherwise allocates an array of the same component type.
 */
package unnamed

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any?>(0)

fun toObjectArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0)
        return EMPTY_ARRAY
    val it = collection.iterator()
    if (!it.hasNext())
        return EMPTY_ARRAY
    var retVal = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        retVal[i++] = it.next()
        when {
            // The array is full: return it only if the iterator is exhausted, otherwise grow and
            // keep copying.
            i >= retVal.size -> {
                if (!it.hasNext())
                    return retVal
                // For example, i = 10 gives (31 >>> 1) = 15; ushr keeps an overflowed product
                // non-negative so the check below can catch it.
                var newSize = (i * 3 + 1).ushr(1)           // increase size by 1.5x
                if (newSize <= i)                    // on Int overflow...
                    // Growth is capped at Int.MAX_VALUE - 2, and an array already at the cap
                    // cannot grow further.
                    newSize = if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError() else Int.MAX_VALUE - 2
                retVal = retVal.copyOf(newSize)
            }
            !it.hasNext() -> {
                // The iterator ended before the array filled, so only the first i slots are kept.
                return retVal.copyOf(i)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun toObjectArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null target array is rejected before the collection is read.
    val target = array ?: throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // For empty input the caller's array is returned with its first slot nulled.
        if (target.isNotEmpty()) target[0] = null
        return target
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (target.isNotEmpty()) target[0] = null
        return target
    }
    // reuse the given array when it is large enough, else create one of the same component type
    var retVal: Array<Any?> = if (size <= target.size) target
        else java.lang.reflect.Array.newInstance(target.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        retVal[i++] = it.next()
        when {
            i >= retVal.size -> {
                if (!it.hasNext())
                    return retVal
                var newSize = (i * 3 + 1).ushr(1)           // increase size by 1.5x
                if (newSize <= i)                    // on Int overflow...
                    newSize = if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError() else Int.MAX_VALUE - 2
                retVal = retVal.copyOf(newSize)
            }
            !it.hasNext() -> {
                // The first branch was not taken, so i is below the array length and target[i] is
                // in range.
                if (retVal === target) {
                    // mark the end of the elements in the given array
                    target[i] = null
                    return target
                }
                return retVal.copyOf(i)
            }
        }
    }
}
