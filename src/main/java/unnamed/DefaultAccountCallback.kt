/*
 * Each method has an empty default, so a caller overrides only the results it handles and must
 * accept a null account.
 */
package unnamed

/**
 * Results of loading, creating and linking the local account.
 */
interface DefaultAccountCallback {
    fun onAccountLoaded(account: UserAccount?) {}
    fun onAccountCreated(account: UserAccount?) {}
    fun onAccountLinked(account: UserAccount?) {}

    abstract class Stub : DefaultAccountCallback
}
