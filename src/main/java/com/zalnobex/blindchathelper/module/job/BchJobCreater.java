/*
 * Supplies job instances to the job library by tag; only the keepalive tag maps to a job, and a
 * new one is built on each call.
 */
package com.zalnobex.blindchathelper.module.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.zalnobex.common.utils.log.LogUtils;

public class BchJobCreater implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        LogUtils.d("BchJobCreater: creater");
        switch (tag) {
            case BchKeepaliveJob.TAG:
                return new BchKeepaliveJob();
            default:
                // Any other tag gets null, so this creator makes no job for it.
                return null;
        }
    }
}
