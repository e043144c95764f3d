/*
 * Builds a new throwable from a given one through a reflected constructor, passing the original's
 * message and keeping it as the cause. kind picks the constructor's parameter shape, and any
 * failure while constructing returns null instead of throwing.
 */
package unnamed

import java.lang.reflect.Constructor

class ThrowableCreator(
    val kind: Int,
    val constructor: Any,
) : (Any?) -> Throwable? {
    // kind selects the constructor's parameters: (message, cause), (cause), (message) or none
    override fun invoke(p1: Any?): Throwable? {
        if (kind !in 0..3) throw NullPointerException()
        val e = p1 as Throwable
        return try {
            when (kind) {
                0 -> (constructor as Constructor<*>).newInstance(e.message, e) as Throwable
                1 -> (constructor as Constructor<*>).newInstance(e) as Throwable
                2 -> ((constructor as Constructor<*>).newInstance(e.message) as Throwable)
                    .also { it.initCause(e) }
                else -> ((constructor as Constructor<*>).newInstance() as Throwable)
                    .also { it.initCause(e) }
            }
        } catch (t: Throwable) {
            null
        }
    }
}
