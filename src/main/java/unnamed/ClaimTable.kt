/*
 * App-wide constants, read through JVM fields. Each pair reads [shortest, longest] in seconds: 300
 * is five minutes and 1800 is half an hour.
 */
package unnamed

/**
 * Limits for the time the app logs by itself for a reflection or a wrap-up, in seconds, and the
 * life areas in the order the app lists them.
 */
object ClaimTable {
    /** A reflection shorter than [0] counts as ended early; one longer than [1] is capped. */
    @JvmField
    val bounds = intArrayOf(300, 1800)

    /** The shortest and longest time a wrap-up is credited with. */
    @JvmField
    val claimTimeRatio = intArrayOf(300, 1800)

    /**
     * BalanceQuest.fromDay builds its quests in this order, so the list shows the areas in this
     * order.
     */
    @JvmField
    val activityKinds = arrayOf(ActivityKind.HEALTH, ActivityKind.FUN_HOBBIES, ActivityKind.PERSONAL_GROWTH,
        ActivityKind.CONTRIBUTION_TO_SOCIETY, ActivityKind.CAREER, ActivityKind.FAMILY_RELATIONSHIPS,
        ActivityKind.FRIENDS_SOCIAL_LIFE, ActivityKind.REST_SLEEP)
}
