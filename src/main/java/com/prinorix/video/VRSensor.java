/*
 * Turns device motion sensors into azimuth, pitch and roll in degrees for a VRDeviceListener.
 * setEnabled(true) must come before start; in landscape start registers smoothed gravity plus
 * magnetometer readings, and in any other orientation the game rotation vector. The sensors are
 * chosen only when start runs without a sensor manager, but onSensorChanged checks the orientation
 * on every event. stop drops the listener and unregisters, and the next start looks up a new
 * sensor manager.
 */
package com.prinorix.video;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;

import com.prinorix.app.Common;

import java.util.List;

import timber.log.Timber;

/**
 * This class is a wrapper for motion and orientation sensors
 * It encapsulates the management hardware motion detection
 */
public final class VRSensor implements SensorEventListener {

    /**
     * Low-pass weight for new samples: with a previous value of 9.0 and input 10.0, the result is
     * 9.0 + 0.75 × 1.0 = 9.75.
     */
    private static final float ALPHA = 0.75f;

    private boolean isEnabled;
    private VRDeviceListener listener;

    private SensorManager sensorManager;

    private Sensor sensorGravity = null;
    private Sensor sensorMagnet = null;
    private Sensor sensorRotation = null;

    /**
     * Null until the first sample of each type; lowPass uses that first sample as its starting
     * value.
     */
    private float[] gravitySensorValues;
    private float[] magnetSensorValues;
    private float[] orientation = new float[3];

    /**
     * Reused buffers so that no arrays are allocated per sensor event.
     */
    private float[] matrix = new float[9];
    private float[] temp = new float[9];
    private float[] inclination = new float[9];

    /**
     * Enables or disables usage of VR in player
     * <p>
     * Defaults to false
     */
    public void setEnabled(boolean enable) {
        this.isEnabled = enable;
    }

    /**
     * Initializes listeners for sensors
     *
     * @param context  context in which listeners are registered
     * @param listener to pass the positions
     */
    public void start(Context context, VRDeviceListener listener) {
        // While disabled, the listener is not even stored.
        if (!this.isEnabled) {
            return;
        }
        this.listener = listener;

        // Sensors are picked only once per sensor manager, using the orientation at that moment.
        if (null == sensorManager) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            if (Common.isLandscapeOrientation()) {
                List<Sensor> gravSensors = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
                if (gravSensors.size() > 0) {
                    this.sensorGravity = gravSensors.get(0);
                }
                LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The magnetometer is looked up only when a GPS provider is listed; without it the
                // gravity sensor is never registered either, because both are required below.
                if (locManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    List<Sensor> magnetsSensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                    if (magnetsSensors.size() > 0) {
                        sensorMagnet = magnetsSensors.get(0);
                    }
                }

            } else {
                List<Sensor> rotation = sensorManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR);
                if (rotation.size() > 0) {
                    this.sensorRotation = rotation.get(0);
                }
            }
        }
        // Used only to choose the log message.
        boolean isGyroAvailable = false;

        // enable magnetics sensor if it exists
        if (null != sensorGravity && null != sensorMagnet) {
            sensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, sensorMagnet, SensorManager.SENSOR_DELAY_GAME);
            isGyroAvailable = true;
        }
        if (null != sensorRotation) {
            sensorManager.registerListener(this, sensorRotation, SensorManager.SENSOR_DELAY_GAME);
            isGyroAvailable = true;
        }
        if (isGyroAvailable) {
            Timber.d("SUPPORTS 360 ORIENTATION CONTROL");
        } else {
            Timber.d("360 ORIENTATION CONTROL NOT SUPPORTED");
        }

        // After 2000 ms, onResetOrientation is called if a listener is still set; the Handler uses
        // the calling thread's Looper, so start must run on a thread that has one.
        new Handler().postDelayed(() -> {
            if (this.listener != null) {
                listener.onResetOrientation();
            }
        }, 2000);
    }

    /**
     * Cleans the listeners and disconnects sensor manager
     */
    public void stop() {
        // Returns only when disabled and nothing is registered, so stop still unregisters if the
        // sensor was disabled after start.
        if (!this.isEnabled && null == sensorManager) {
            return;
        }
        this.listener = null;
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Listener callback for detected sensor events
     *
     * @param event instance of the types of sensors
     */

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Common.isLandscapeOrientation()) {
            float azimuth, pitch, roll;
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                // The values are cloned because the framework may reuse the event's array, and the
                // first clone becomes the stored filter state.
                gravitySensorValues = lowPass(event.values.clone(), gravitySensorValues);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetSensorValues = lowPass(event.values.clone(), magnetSensorValues);
            }
            // Orientation can be computed only after both a gravity and a magnetic sample have
            // arrived.
            if (null != gravitySensorValues && null != magnetSensorValues) {
                SensorManager.getRotationMatrix(temp, inclination, gravitySensorValues, magnetSensorValues);
                // Remaps the axes so the angles are measured with the device held upright in
                // landscape.
                SensorManager.remapCoordinateSystem(temp, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, matrix);
                SensorManager.getOrientation(matrix, orientation);
                // getOrientation gives radians; an azimuth of -π/2 becomes 180 - 90 = 90 degrees,
                // and pitch is offset by 90 in the same way.
                azimuth = (float) (180 + orientation[0] * 180 / Math.PI); // orientation contains: azimuth, pitch and roll
                pitch = (float) (90 + orientation[1] * 180 / Math.PI);
                roll = (float) (orientation[2] * 180 / Math.PI);
                // Negative roll is wrapped into 0–360, so -30 becomes 330.
                if (roll < 0) {
                    roll = 360 + roll;
                }

                if (this.listener != null) {
                    listener.onOrientationUpdated(azimuth, pitch, roll);
                }
            }
        } else {
            if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(matrix, event.values);
                SensorManager.getOrientation(matrix, orientation);
                float azimuth, roll, pitch;
                azimuth = (float) (180 + orientation[0] * 180 / Math.PI);
                pitch = (float) (90 + orientation[1] * 180 / Math.PI);
                roll = (float) (orientation[2] * 180 / Math.PI);

                if (this.listener != null) {
                    // In this branch pitch and roll are sent negated and roll is not wrapped.
                    listener.onOrientationUpdated(azimuth, -pitch, -roll);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns the first sample unchanged; after that it blends each new sample into output in
     * place and returns the same array.
     */
    private float[] lowPass(float[] input, float[] output) {
        if (output == null)
            return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Angles arrive in degrees, shifted and signed as computed in onSensorChanged.
     */
    public interface VRDeviceListener {
        void onOrientationUpdated(float azimuth, float pitch, float roll);

        void shiftCameraPosition(float x, float y, float z);

        void onResetOrientation();
    }
}
