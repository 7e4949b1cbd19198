/*
 * Reads the system memory state from ActivityManager and this process's heap limit from Runtime,
 * and copies them into a MemoryBean scaled to kilobytes or megabytes. The two methods differ only
 * in the divisor.
 */
package com.zalnobex.common.utils.system;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    /**
     * kb
     */
    public static MemoryBean getKbMemoryInfo(Context context) {
        MemoryBean memoryBean = new MemoryBean();
// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills the passed MemoryInfo in place rather than returning a new one.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Integer division truncates: 3,221,225,472 bytes of available memory become 3,145,728 KB.
        memoryBean.setAvailMem(mi.availMem / 1024);
        memoryBean.setTotalMem(mi.totalMem / 1024);
        memoryBean.setThreshold(mi.threshold / 1024);
        memoryBean.setLowMemory(mi.lowMemory);

        // maxMemory is the heap limit of this process's VM, not of the device.
        memoryBean.setAppMaxMemory(Runtime.getRuntime().maxMemory() / 1024);

        return memoryBean;
    }

    /**
     * mb
     */
    public static MemoryBean getMbMemoryInfo(Context context) {
        MemoryBean memoryBean = new MemoryBean();
// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Dividing twice rounds down at each step: 3,221,225,472 bytes give 3,145,728 KB, then
        // 3072 MB; anything below 1 MB becomes 0.
        memoryBean.setAvailMem(mi.availMem / 1024 / 1024);
        memoryBean.setTotalMem(mi.totalMem / 1024 / 1024);
        memoryBean.setThreshold(mi.threshold / 1024 / 1024);
        memoryBean.setLowMemory(mi.lowMemory);

        memoryBean.setAppMaxMemory(Runtime.getRuntime().maxMemory() / 1024 / 1024);
        return memoryBean;
    }

    /**
     * A plain holder whose units depend on which method filled it. It does not record the unit, so
     * callers must know whether KB or MB was used. isLowMemory is copied as a flag without
     * scaling.
     */
    public static class MemoryBean {
        long availMem;//系统剩余内存
        long threshold;//足以引起系统内存报警值
        long totalMem;//系统（总）运行内存
        long appMaxMemory;//分配给每个APP的最大内存
        boolean isLowMemory;//低内存运行标志位

        public long getAvailMem() {
            return availMem;
        }

        public void setAvailMem(long availMem) {
            this.availMem = availMem;
        }

        public long getThreshold() {
            return threshold;
        }

        public void setThreshold(long threshold) {
            this.threshold = threshold;
        }

        public long getTotalMem() {
            return totalMem;
        }

        public void setTotalMem(long totalMem) {
            this.totalMem = totalMem;
        }

        public long getAppMaxMemory() {
            return appMaxMemory;
        }

        public void setAppMaxMemory(long appMaxMemory) {
            this.appMaxMemory = appMaxMemory;
        }

        public boolean isLowMemory() {
            return isLowMemory;
        }

        public void setLowMemory(boolean lowMemory) {
            isLowMemory = lowMemory;
        }

        @Override
        public String toString() {
            return "MemoryBean{" +
                    "availMem=" + availMem +
                    ", threshold=" + threshold +
                    ", totalMem=" + totalMem +
                    ", appMaxMemory=" + appMaxMemory +
                    ", isLowMemory=" + isLowMemory +
                    '}';
        }
    }
}
