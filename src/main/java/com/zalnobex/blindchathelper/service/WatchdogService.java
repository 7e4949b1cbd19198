/*
 * Service that keeps BchResidentService alive. When it is created, and whenever the system asks it
 * to trim memory, it checks whether that service is running and starts it if not. restartService
 * is the static entry point that starts the watchdog itself when it is not already running.
 */
package com.zalnobex.blindchathelper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalnobex.common.utils.log.LogUtils;
import com.zalnobex.common.utils.system.ServiceUtils;

public class WatchdogService extends Service {
    public WatchdogService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails, so this service works only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and its check again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        LogUtils.d("onCreate");

        keepResidentServiceRun();
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.d("onTrimMemory" + level);

        keepResidentServiceRun();
    }


    private void keepResidentServiceRun(){

        try {

            // The running check matches the class name as a string, so this text must change if
            // BchResidentService is renamed or moved.
            if( false == ServiceUtils.isServiceRunning(getApplicationContext(), "com.zalnobex.blindchathelper.service.BchResidentService") ) {

                LogUtils.d("keepMonitorServiceRun");

                Intent intent = new Intent(getApplicationContext(), BchResidentService.class);

                getApplicationContext().startService(intent);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static  void restartService(Context context){
        // 1. check the service.
        if( false == ServiceUtils.isServiceRunning(context, "com.zalnobex.blindchathelper.service.WatchdogService") ) {

            LogUtils.d("WatchdogService is not running");

            Intent intent = new Intent(context.getApplicationContext(), WatchdogService.class);

            context.startService(intent);
        }
        else
        {
            LogUtils.d("WatchdogService is running");
        }
    }

}
