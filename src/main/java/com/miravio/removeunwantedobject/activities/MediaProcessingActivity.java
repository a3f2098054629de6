/*
 * Starts the processing job once, then updates the views from reports the service sends back. The
 * reports travel through a pending result made with createPendingResult and arrive in
 * onActivityResult under REQUEST_PROCESSING. The success report is split into output, which
 * editOutput later turns into a new EditMediaModel before ending the screen. Stop sends a
 * broadcast limited to this app's package.
 */
package com.miravio.removeunwantedobject.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.model.EditMediaModel;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;
import com.miravio.removeunwantedobject.services.MediaProcessingService;

import app.duration.ui.ClickHandler;

/**
 * Runs MediaProcessingService on the editor's model and shows what it reports through
 * pending_result: 2 progress, 3 started / stopped, 0 the result, 6 a failure with result_code.
 * Once done, "edit again" returns 94447 with a model of the output so MainActivity reopens the
 * editor on it.
 */
public class MediaProcessingActivity extends BaseActivity {
    /**
     * The request code the pending result reports under. JOB_ID shares the value but serves as the
     * JobIntentService job id.
     */
    public static final int REQUEST_PROCESSING = 1210;
    public static final int JOB_ID = 1210;

    /** Removes the completion notification (93337) when the screen is closed. */
    public NotificationManager requester;
    public EditMediaModel editRequest;
    /** The result fields: directory or "!a@" + MediaStore uri, file path, name. */
    public String[] output;

    public ProgressBar progressBar;
    public TextView statusText;
    public TextView percentText;
    public TextView resultText;
    public View stopButton;
    public View editButton;
    public View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_processing);
        requester = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Must be present, because editOutput reads its MediaType.
        editRequest = (EditMediaModel) getIntent().getSerializableExtra("IntentData_Remove_UnWanted_Object");
        progressBar = findViewById(R.id.processing_progress);
        statusText = findViewById(R.id.processing_status);
        percentText = findViewById(R.id.processing_percent);
        resultText = findViewById(R.id.processing_result);
        stopButton = findViewById(R.id.processing_stop);
        editButton = findViewById(R.id.processing_edit_again);
        closeButton = findViewById(R.id.processing_close);

        // setPackage keeps the stop broadcast within this app.
        stopButton.setOnClickListener(v -> sendBroadcast(
                new Intent("com.miravio.removeunwantedobject.stopmediaoprocessing").setPackage(getPackageName())));
        editButton.setOnClickListener(v -> editOutput());
        closeButton.setOnClickListener(new ClickHandler(this, 8));

        // Only on a fresh start, so a recreated screen does not enqueue the same work a second
        // time.
        if (savedInstanceState == null) {
            Intent work = new Intent(this, MediaProcessingService.class);
            // Results the service sends through this arrive in onActivityResult with
            // REQUEST_PROCESSING; the flags are 0.
            work.putExtra("pending_result", createPendingResult(REQUEST_PROCESSING, new Intent(), 0));
            work.putExtra("IntentData_Remove_UnWanted_Object", editRequest);
            JobIntentService.enqueueWork(this, MediaProcessingService.class, JOB_ID, work);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reports without data are ignored, so every report must carry an intent.
        if (requestCode != REQUEST_PROCESSING || data == null) {
            return;
        }
        switch (resultCode) {
            case 2:
                // RESULT is a double percentage cut to an int: 42.7 shows as 42%.
                int progress = (int) data.getDoubleExtra("RESULT", 0);
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
                break;
            case 3:
                // Only the conversion_stopped value acts; any other report under 3 changes
                // nothing.
                if ("conversion_stopped".equals(data.getStringExtra("RESULT"))) {
                    statusText.setText(R.string.processing_stopped);
                    resultText.setText("");
                    showFinished();
                }
                break;
            case 0:
                // Split on "||##" into at least three fields, and output[2] is the name shown.
                // output has to stay set for editOutput.
                output = data.getStringExtra("RESULT").split("\\|\\|##");
                progressBar.setProgress(100);
                percentText.setText("100%");
                statusText.setText(R.string.media_processing_complete_title);
                resultText.setText(getString(R.string.media_processing_complete_text, output[2]));
                showFinished();
                // This is the only place the button is made visible, which stops editOutput from
                // running before output is set, as long as the layout starts it hidden.
                editButton.setVisibility(View.VISIBLE);
                break;
            case 6:
                // result_code goes into the failure text, and is 0 when it is missing.
                statusText.setText(getString(R.string.processing_failed, data.getIntExtra("result_code", 0)));
                resultText.setText("");
                showFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces stop with close once there is nothing left to stop.
     */
    public void showFinished() {
        stopButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /** Returns 94447 with a model of the output: its path, or its MediaStore uri. */
    public void editOutput() {
        // The "!a@" prefix marks a MediaStore output; substring(3) removes those three characters
        // and leaves the uri.
        boolean inMediaStore = output[0].startsWith("!a@");
        EditMediaModel model = new EditMediaModel();
        model.MediaType = editRequest.MediaType;
        // A file path is passed only for a plain file. MediaStore outputs pass null and carry the
        // uri in OutputURIStringRepresentation instead.
        model.EditingMedia = new VisualMediaModel(output[2], inMediaStore ? null : output[1], 0, editRequest.MediaType);
        if (inMediaStore) {
            model.OutputURIStringRepresentation = output[0].substring(3);
        }
        // Cancels notification 93337, so it does not remain after the screen hands over to the
        // editor.
        requester.cancel(93337);
        // 94447 is a custom result code, neither RESULT_OK nor RESULT_CANCELED, so the caller has
        // to check for it.
        setResult(94447, new Intent().putExtra("IntentData_Remove_UnWanted_Object", model));
        finish();
    }
}
