/*
 * Joins element strings with a comma and space, so folding over [a, b] yields "a, b".
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ContextFormatter : Function2<String, CoroutineContext.Element, String> {
    override fun invoke(acc: String, element: CoroutineContext.Element): String {
        return if (acc.isEmpty()) element.toString() else "$acc, $element"
    }
}
