/*
 * Static helpers that act on the single Robolectric application. Each reaches the SensorManager or
 * LocationManager through app() and drives its shadow, so the app's own listeners receive the
 * events. present() adds the sensors that send() and accuracy() later look up by type. fix() and
 * nmea() idle the main looper after simulating, so callbacks posted to it have run when they
 * return. store() and stored() use the same preferences file as the app.
 */
package com.brisatec.altimeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the phone's part through Robolectric's shadows: its sensors, location providers and fixes,
 * NMEA sentences and the user's answer to the permission dialog.
 */
class Device {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensorManager() {
        return app().getSystemService(SensorManager.class);
    }

    static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    /** The sensors present, the providers on or off, the location permission allowed or not. */
    static void present(boolean gpsOn, boolean allowLocation) {
        for (int type : new int[] {Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER}) {
            // One sensor of each type; getDefaultSensor later returns these.
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
        }
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // The network provider is always on; only GPS follows the argument.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // When false, nothing is granted, so the app finds the permission missing and asks for it.
        if (allowLocation) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    static Sensor sensor(int type) {
        return sensorManager().getDefaultSensor(type);
    }

    /**
     * The values go in as given, for example x, y and z for the magnetometer, with the current
     * nanoTime as the timestamp.
     */
    static void send(int type, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** The system tells every registered listener of the sensor's new accuracy. */
    static void accuracy(int type, int accuracy) {
        for (SensorEventListener listener : shadowOf(sensorManager()).getListeners()) {
            // Only listeners registered for this sensor are told, so an accelerometer accuracy
            // never reaches a listener that holds only the magnetometer.
            if (shadowOf(sensorManager()).hasListener(listener, sensor(type))) {
                listener.onAccuracyChanged(sensor(type), accuracy);
            }
        }
    }

    static void fix(String provider, double latitude, double longitude, double altitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // Runs any callbacks that the simulated location posted to the main looper before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void nmea(String sentence) {
        shadowOf(locationManager()).simulateNmeaMessage(sentence, System.currentTimeMillis());
        // Same as for a location: posted NMEA callbacks run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void store(String key, int value) {
        // Mode 0 is MODE_PRIVATE, the mode the app uses, and commit() writes before it returns.
        app().getSharedPreferences(Define.SPF_NAME, 0).edit().putInt(key, value).commit();
    }

    static int stored(String key) {
        // Gives -1 when the key is absent, so a test can tell a code that was never stored from a
        // stored one.
        return app().getSharedPreferences(Define.SPF_NAME, 0).getInt(key, -1);
    }
}
