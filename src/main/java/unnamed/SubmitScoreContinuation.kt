/*
 * Launches in the service's scope and returns the Job at once. The update runs on the IO
 * dispatcher, and nothing happens when the service has no store.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Notes that the score of habit [habitId] of account [uid] went to the leaderboard (its score_dttm). */
fun LBService.confirmHabitScore(uid: Int, habitId: Int) = scope.launch {
    val db = store ?: return@launch
    withContext(Dispatchers.IO) { db.confirmHabitScoreSubmission(uid, habitId) }
}
