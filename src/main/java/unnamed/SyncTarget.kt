/*
 * loadData has an empty default, so a screen with nothing to load can leave it out.
 */
package unnamed

/**
 * A screen that loads its data from LBService: BaseActivity calls loadData once the service is
 * bound.
 */
interface SyncTarget {
    fun loadData() {}
}
