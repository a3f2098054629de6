/*
 * Shows nothing. It starts MainActivity only when it is the root of its task, and always finishes
 * right away.
 */
package com.miravio.removeunwantedobject.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a processing notification. It only brings the app forward: when the app's
 * screens are still there (the processing screen on top) it just closes over them, otherwise it
 * opens the main screen.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTaskRoot is true when no other screen of this app is below it in the task.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
