/*
 * Singleton that turns accelerometer and magnetic-field readings into a compass heading in degrees
 * and pushes it to an optional callback. The expected order is init (which obtains the
 * SensorManager), then start (which registers both sensors), then stop (which unregisters them),
 * then destroy (which drops the callback and the manager). Each event replaces the stored vector
 * of its type and recomputes the heading from the latest pair. The heading is also kept for
 * polling through getLastAngle.
 */
package com.zalnobex.common.module.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalnobex.common.utils.log.LogUtils;

public class CompassSensor implements SensorEventListener {
    private static CompassSensor instance = null;
    public CompassSensor() {
        mCompassCallback = null;
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static CompassSensor getInstance() {
        if (instance == null) {
            instance = new CompassSensor();
        }

        return instance;
    }

    private Context mContext = null;
    /**
     * Must run before start; otherwise mSensorManager is null and start marks the sensor started
     * without registering anything.
     */
    public void init(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    private boolean isStarted = false;
    /**
     * The isStarted guard makes repeated start calls register the listeners only once.
     */
    public void start() {
        if (!isStarted) {
            isStarted = true;
            registerSensor();
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            unregisterSensor();
        }
    }

    public void destroy() {
        mCompassCallback = null;
        stop();
        mSensorManager = null;
    }

    /**
     * Latest readings, zero-filled until the first event of each type arrives.
     */
    private float[] mAccelerometerValues = new float[3];
    private float[] mMagneticValues = new float[3];
    private SensorManager mSensorManager = null;

    private void registerSensor() {
        if (mSensorManager != null) {
            Sensor accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        if (mSensorManager != null) {
            // A single unregister call with only the listener removes it from both sensors.
            mSensorManager.unregisterListener(this);
        }
    }

    private float mLastRotateAngle = 0.0f;
    /**
     * getOrientation puts the azimuth in values[0] in radians, in [-π, π]. After conversion to
     * degrees, negatives are shifted into [0, 360), e.g. -90 becomes 270.
     */
    private void getAngle() {
        float[] R = new float[9];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticValues);
        SensorManager.getOrientation(R, values);
        values[0] = (float) Math.toDegrees(values[0]);
        if (values[0] < 0.0f) {
            values[0] += 360.0f;
        }

        mLastRotateAngle = values[0];
        if (mLastRotateAngle > 360.0f) {
            mLastRotateAngle -= 360.0f;
        }
    }

    public float getLastAngle() {
        return mLastRotateAngle;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies the values so the stored vector no longer depends on the event object.
            mAccelerometerValues = event.values.clone();
            getAngle();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mMagneticValues = event.values.clone();
            getAngle();
        }

        // The callback receives the heading after each event, whichever sensor produced it.
        if (mCompassCallback != null) {
            mCompassCallback.onAngleUpdate(mLastRotateAngle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtils.d("onAccuracyChanged:" + sensor.getType() + "," + accuracy);
        if (mCompassCallback != null) {
            mCompassCallback.onAccuracyChanged(sensor.getType(), accuracy);
        }
    }

    private CompassCallback mCompassCallback = null;
    public void setOnCallback(CompassCallback cb) {
        mCompassCallback = cb;
    }

    /**
     * Receiver for heading updates and for accuracy changes, which come with the sensor type.
     */
    public interface CompassCallback {
        void onAngleUpdate(float angle);
        void onAccuracyChanged(int type, int accuracy);
    }
}
