/*
 * Each value is stored under two names: the question as key and hint, the answer as value and
 * text. Any of them may be null.
 */
package unnamed

/**
 * One reflection question with its hint and the user's answer. The callers read the question as
 * key or hint, its hint as helper and the answer as value or text.
 */
class ReflectionItem(question: String?, questionHint: String?, answer: String?) {
    @JvmField val key = question
    @JvmField val hint = question
    @JvmField val helper = questionHint
    @JvmField val value = answer
    @JvmField val text = answer
}
