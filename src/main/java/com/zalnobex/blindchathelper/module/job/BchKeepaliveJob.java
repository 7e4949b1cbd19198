/*
 * Defines a periodic job that restarts the resident service; schedulePeriodic registers it under
 * TAG, which BchJobCreater maps back to this class.
 */
package com.zalnobex.blindchathelper.module.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zalnobex.blindchathelper.service.BchResidentService;
import com.zalnobex.common.utils.log.LogUtils;

import java.util.concurrent.TimeUnit;

public class BchKeepaliveJob extends Job {

    public static final String TAG = "bch_keepalive_tag";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        LogUtils.d("BchKeepaliveJob:");
        BchResidentService.restartService(getContext().getApplicationContext());
        return Result.SUCCESS;
    }

    /**
     * Asks for a run every 15 minutes within a 5-minute flex window; setUpdateCurrent replaces a
     * pending request with this tag instead of adding another.
     */
    public static void schedulePeriodic() {
        //周期作业
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiresDeviceIdle(false)
                .setUpdateCurrent(true)
                .build().schedule();
    }
}
