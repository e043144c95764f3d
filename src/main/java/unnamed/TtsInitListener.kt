/*
 * Serves as the init callback of the tracker's speech engine; a start that does not report SUCCESS
 * leaves the language as it was.
 */
package unnamed

import android.speech.tts.TextToSpeech
import com.beltevan.worklifebalance.service.PendActTrackService
import java.util.Locale

/** Sets the voice of the act tracker to the device's language once the speech engine is ready. */
class TtsInitListener(private val service: PendActTrackService) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        // When service.tts is null, the safe call skips the assignment.
        if (status == TextToSpeech.SUCCESS) service.tts?.language = Locale.getDefault()
    }
}
