/*
 * Singleton that keeps the latest ambient light reading in lux for polling through getLux. It uses
 * the same lifecycle as the compass: init obtains the SensorManager, start registers the light
 * sensor once, stop unregisters it, and destroy also drops the manager. While stopped, or before
 * the first event, getLux reports -1.
 */
package com.zalnobex.common.module.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LightSensor implements SensorEventListener {
    private static LightSensor instance = null;

    public static LightSensor getInstance() {
        if (instance == null) {
            instance = new LightSensor();
        }

        return instance;
    }

    private Context mContext = null;
    public void init(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    private boolean isStarted = false;
    public void start() {
        if (!isStarted) {
            isStarted = true;
            registerSensor();
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            // Resets the reading to -1 so callers can tell there is no current value, since real
            // illuminance is never negative.
            lux = -1.0F;
            unregisterSensor();
        }
    }

    public void destroy() {
        stop();
        mSensorManager = null;
    }

    private SensorManager mSensorManager = null;

    private void registerSensor() {
        if (mSensorManager != null) {
            // A single light sensor is registered at normal delay; without init nothing is
            // registered.
            Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            mSensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * -1 means no reading has arrived yet or the sensor is stopped.
     */
    private float lux = -1.0F;

    public float getLux() {
        return lux;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // For light events, values[0] is the illuminance in lux.
            lux = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
