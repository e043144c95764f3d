package unnamed

/** A row of the app's lists: a key that tells rows apart, and the act, habit, entry or ad it shows. */
class HabitListItem(@JvmField val key: String, @JvmField val payload: Any?)
