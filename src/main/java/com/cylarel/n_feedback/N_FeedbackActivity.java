/*
 * Shows the feedback form and, on send, trims the typed text and hands it to the system chooser as
 * plain text, with the app's name in the subject. Text that is empty after trimming only shows a
 * toast.
 */
package com.cylarel.n_feedback;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.cylarel.n_othervideo.N_BaseActivity;
import com.tube.free.download.ipmnb.R;

/**
 * A feedback form: its text goes to the send sheet.
 */
public class N_FeedbackActivity extends N_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_feedback);
        EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.send).setOnClickListener(v -> {
            // After trimming, text made only of spaces or newlines counts as empty.
            String feedback = text.getText().toString().trim();
            if (feedback.isEmpty()) {
                Toast.makeText(this, "Please write your feedback first.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The subject becomes "Feedback: " plus the app_name string; the body is the trimmed
            // text.
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, feedback);
            // The user picks the app that sends it; this activity sends nothing itself.
            startActivity(Intent.createChooser(send, "Send feedback"));
        });
    }
}
