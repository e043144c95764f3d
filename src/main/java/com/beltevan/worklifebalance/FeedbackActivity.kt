/*
 * Checks that the text is not blank, then hands the title, the text and the two ids to
 * submitFeedbackAnalytics, confirms with a toast and finishes. A blank text only shows an error
 * and keeps the screen open.
 */
package com.beltevan.worklifebalance

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import unnamed.BaseActivity

/**
 * Sends the user's feedback (a title and a text) as the feedback analytics event, with the player
 * and account ids of the extra "bundle" (Player_ID, User_Account_ID), then closes.
 */
class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val extras = intent.getBundleExtra("bundle")
        val title = findViewById<EditText>(R.id.edTitle)
        val content = findViewById<EditText>(R.id.edContent)
        findViewById<Button>(R.id.btnSend).setOnClickListener {
            // Whitespace-only text counts as blank; the title may be empty.
            if (content.text.isBlank()) {
                showMessage(getString(R.string.err_feedback_empty))
            } else {
                // Without a bundle both ids are null; a bundle that lacks User_Account_ID gives
                // the account id "0".
                submitFeedbackAnalytics(extras?.getString("Player_ID"), extras?.getInt("User_Account_ID")?.toString(),
                    title.text.toString(), content.text.toString())
                Toast.makeText(this, R.string.msg_feedback_sent, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
