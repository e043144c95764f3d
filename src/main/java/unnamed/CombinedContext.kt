/*
 * Stores a coroutine context as an immutable left-nested chain: each node adds one element on the
 * right of an older context on the left. Lookups walk from the newest element back toward the
 * innermost one, while fold visits elements oldest first. plus folds the added context over this
 * one, dropping any element with the same key before appending, and rebuilds the chain so a
 * ContinuationInterceptor always ends up outermost. equals compares sizes and then looks up every
 * element of this chain in the other by key, so the order of elements does not matter.
 */
package unnamed

import java.io.Serializable
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(val left: CoroutineContext, val element: CoroutineContext.Element) :
    CoroutineContext, Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equal sizes plus every element being found in the other context means both hold the same
        // set of elements.
        if (other !is CombinedContext || other.size() != size()) return false
        // every element of this context has to be present in the other one
        var cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next !is CombinedContext) {
                // Relies on the innermost left being a single element rather than an empty
                // context.
                next as CoroutineContext.Element
                return other[next.key] == next
            }
            cur = next
        }
    }

    override operator fun plus(context: CoroutineContext): CoroutineContext {
        return when {
            context === EmptyCoroutineContext -> this
            else ->
                context.fold<CoroutineContext>(this) { acc, element ->
                    val removed = acc.minusKey(element.key)
                    // When the accumulator becomes empty after removal, the element stands alone
                    // instead of being wrapped with an empty left.
                    if (removed === EmptyCoroutineContext) element else {
                        // keep the interceptor last in the context
                        val interceptor = removed[ContinuationInterceptor]
                        if (interceptor == null) CombinedContext(removed, element) else {
                            val left = removed.minusKey(ContinuationInterceptor)
                            if (left === EmptyCoroutineContext) CombinedContext(element, interceptor) else
                                CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
        }
    }

    fun size(): Int {
        var cur = this
        // Starts at 2 because the innermost left is one element and this node holds another; for
        // ((a, b), c) the loop counts one more node and returns 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // Checks the newest element first, so a nearer element shadows an older one with the
            // same key.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun hashCode(): Int {
        // Sums the element hashes along the chain, so the result does not depend on order,
        // matching equals.
        return left.hashCode() + element.hashCode()
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // If this node holds the key, its older chain is returned as is.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returns the same instance when nothing was removed, which lets callers detect "no
            // change" by identity.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun toString(): String {
        return "[" + fold("", ContextFormatter) + "]"
    }
}
