/*
 * Detects shakes from accelerometer samples and calls the subclass's onShake. A sample counts as a
 * jolt when the sum of its axes changes faster than the Sensitivity threshold. Enough jolts
 * without a 1000 ms pause fire onShake, but only if 1000 ms have passed since the previous shake.
 * A static flag shared by all instances mutes them between suppress and resumeAfterDelay.
 */
package de.calbezo.core.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class ShakeListener implements SensorEventListener {

    private static final float MIN_SHAKE_GAP_MS = 100;
    private static final float LOW_FORCE = 128;
    private static final float MEDIUM_FORCE = 96;
    private static final float HIGH_FORCE = 64;

    private static final float SHAKE_WINDOW_MS = 1000;
    private static final float SHAKE_RESET_MS = 1000;

    private static final int LOW_SHAKE_COUNT = 5;
    private static final int MEDIUM_SHAKE_COUNT = 4;
    private static final int HIGH_SHAKE_COUNT = 4;

    private static boolean suppressed;

    private long lastSampleTime, lastShakeTime, lastMotionTime;
    private float lastX, lastY, lastZ;
    private Sensitivity sensitivity;
    private final SensorManager sensorManager;
    private int shakeCount;

    protected ShakeListener (Context context, Sensitivity sensitivity) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lastX = lastY = lastZ = -1;
        this.sensitivity = sensitivity;
    }

    public static void suppress () {
        suppressed = true;
    }

    public static void resumeAfterDelay () {
        // Posts the reset 500 ms ahead through a Handler on the calling thread's Looper, so that
        // thread must have one.
        new Handler().postDelayed(() -> ShakeListener.suppressed = false, 500L);
    }

    public enum Sensitivity {

        /**
         * A lower force and count mean more sensitive: HIGH fires on four jolts above 64, while
         * LOW needs five above 128.
         */
        LOW (LOW_FORCE, LOW_SHAKE_COUNT),
        MEDIUM (MEDIUM_FORCE, MEDIUM_SHAKE_COUNT),
        HIGH (HIGH_FORCE, HIGH_SHAKE_COUNT);

        final float forceThreshold;
        final int shakeThreshold;

        Sensitivity (float forceThreshold, int shakeThreshold) {

            this.forceThreshold = forceThreshold;
            this.shakeThreshold = shakeThreshold;

        }

    }

    public void unregister () {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }

    public void register() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged (SensorEvent ev) {

        if (suppressed) {
            return;
        }

        float x = ev.values[0];
        float y = ev.values[1];
        float z = ev.values[2];

        long now = System.currentTimeMillis();

        if (now - lastMotionTime > SHAKE_RESET_MS) {

            if (shakeCount > 0) {
                AppLogger.logDebug("SHAKE RESET");
            }

            shakeCount = 0;

        }

        // Samples closer than 100 ms are dropped without moving the baseline. The first sample is
        // timed against zero, so it gives a near-zero speed and only seeds the baseline.
        if (now - lastSampleTime > MIN_SHAKE_GAP_MS) {

            // Change of the axis sum per second. For example, a rise from 9.8 to 24.8 over 150 ms
            // gives 15 / 150 * 1000 = 100, which is a jolt for MEDIUM and HIGH but not for LOW.
            float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / (now - lastSampleTime) * 1000F;

            if (speed > sensitivity.forceThreshold) {

                shakeCount++;

                AppLogger.logDebug("SHAKE " + shakeCount + " OF " + sensitivity.shakeThreshold);

                // Within 1000 ms of the last shake the count keeps growing. onShake then fires on
                // the first jolt after that window, unless a pause has reset the count.
                if (shakeCount >= sensitivity.shakeThreshold && now - lastShakeTime > SHAKE_WINDOW_MS) {
                    lastShakeTime = now;
                    shakeCount = 0;
                    onShake();
                }

                lastMotionTime = now;
            }

            lastSampleTime = now;
            lastX = x;
            lastY = y;
            lastZ = z;

        }

    }

    public void setSensitivity (Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public void onAccuracyChanged (Sensor sensor, int accuracy) {

    }

    protected abstract void onShake ();

}
