/*
 * Clears the app's web data: WebView local storage and cookies, then the app cache directory and
 * the app_webview and app_pccache folders under the data directory. All steps share one try block,
 * so an exception in any step skips the ones after it and is logged with the activity's log tag.
 */
package com.beltevan.worklifebalance

import android.webkit.CookieManager
import android.webkit.WebStorage
import java.io.File
import unnamed.ErrorLogger
import unnamed.WorkLifeUtils

class ClearCacheTask(private val activity: DashboardActivity) {
    fun run() {
        val context = activity.applicationContext
        val logTag = activity.logTag

        try {
            WebStorage.getInstance().deleteAllData() // clear local storage
            CookieManager.getInstance().removeAllCookies(null)
            // Flushing writes the cookie removal to storage now instead of waiting for the cookie
            // manager's own sync.
            CookieManager.getInstance().flush()

            val cache = context.cacheDir
            // The cache directory is cleared before the WebView folders below.
            val cacheCleared = WorkLifeUtils.deleteRecursive(cache)
            "clearCache $cache: $cacheCleared"

            val webViewCache = File("${context.dataDir.path}/app_webview/")
            val webViewCacheCleared = WorkLifeUtils.deleteRecursive(webViewCache)
            "clearCache $webViewCache: $webViewCacheCleared"

            val pageCache = File("${context.dataDir.path}/app_pccache/")
            val pageCacheCleared = WorkLifeUtils.deleteRecursive(pageCache)
            "clearCache $pageCache: $pageCacheCleared"
        }
        catch (e: Exception) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
        }
    }

}
