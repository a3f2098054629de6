// Stands in for JobIntentService under its shrunk name: c(Intent) is onHandleWork.
package v;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public abstract class j_2 extends JobIntentService {
    public abstract void c(Intent intent);

    @Override
    protected void onHandleWork(Intent intent) {
        c(intent);
    }
}
