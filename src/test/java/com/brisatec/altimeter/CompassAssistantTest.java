/*
 * Drives CompassAssistant with simulated accelerometer and magnetometer events and records
 * everything it reports. The test object is both the compass listener and an EventListener: it
 * collects raw headings, smoothed headings and the started and stopped notices, and it records
 * clicks as "code N". start() registers the test, starts the assistant and sends one flat
 * accelerometer reading, so each later heading() call completes a pair of readings. The assertions
 * read the last entry of each list, so they depend on the order of the sends.
 */
package com.brisatec.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassAssistantTest implements CompassAssistant.CompassAssistantListener, EventListener {

    private final List<Float> raw = new ArrayList<>();
    private final List<Float> smoothed = new ArrayList<>();
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        // Device.sensor looks sensors up by type, so they must be added before any event can be
        // sent.
        Device.present(true, true);
    }

    private CompassAssistant start(Location location) {
        CompassAssistant assistant = new CompassAssistant(Device.app(), location, this);
        assistant.addListener(this);
        assistant.start();
        // One gravity reading along z, the phone lying flat. The restart part of the first test
        // shows that headings are reported only after both sensors have sent.
        Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        return assistant;
    }

    /** A phone lying flat, its top turned the given degrees clockwise from magnetic north. */
    private static void heading(double degrees) {
        double rad = Math.toRadians(degrees);
        // The horizontal field has strength 20 and is turned by the given angle, with -40 on z.
        // For example, 90 sends (-20, 0, -40), and the assistant then reports -90.
        Device.send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(rad)), (float) (20 * Math.cos(rad)), -40f);
    }

    private static float last(List<Float> values) {
        // Throws on an empty list, so it must follow at least one report.
        return values.get(values.size() - 1);
    }

    @Test
    public void headingIsSmoothedKeptOnOneSideAndNegatedForListeners() {
        CompassAssistant assistant = start(null);
        assertEquals("started", told.get(0));

        heading(170);
        // Listeners get the negated heading, so 170 clockwise is reported as -170. The first
        // smoothed value equals it because only one reading has been averaged.
        assertEquals(-170f, last(raw), 0.01f);
        assertEquals(-170f, last(smoothed), 0.01f);

        // -170 lies 340 away from 170, so it counts as 190, and the average is 180.
        heading(-170);
        // The raw value is unwrapped as well: -190, not 170.
        assertEquals(-190f, last(raw), 0.01f);
        assertEquals(-180f, last(smoothed), 0.01f);

        // Turning on the same way past a turn and a half keeps counting: 350, 370, 530, 550.
        for (int degrees : new int[] {-10, 10, 170, -170}) {
            heading(degrees);
        }
        assertEquals(-550f, last(raw), 0.01f);

        assistant.stop();
        assertEquals("stopped", told.get(1));
        assistant.start();
        // After a stop and a start, a lone magnetometer reading adds no smoothed report, because
        // the assistant waits again for both sensors.
        int reports = smoothed.size();
        heading(90);
        assertEquals(reports, smoothed.size());

        // Both sensors again, and the window starts afresh.
        Device.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // The result is -90 and not an average with -550, so the smoothing window was emptied on
        // restart.
        assertEquals(-90f, last(smoothed), 0.01f);
    }

    @Test
    public void locationAddsDeclination() {
        Location seoul = new Location("network");
        seoul.setLatitude(37.5665);
        seoul.setLongitude(126.978);
        // Computed by the same model at sea level for the current time, so the expected value
        // follows the model whatever the date; the 0.05 tolerance covers the time that passes.
        float declination = new GeomagneticField(37.5665f, 126.978f, 0f, System.currentTimeMillis()).getDeclination();

        start(seoul);
        heading(30);
        // Heading 30 plus the east-positive declination, then negated.
        assertEquals(-(30 + declination), last(smoothed), 0.05f);
    }

    @Test
    public void calibrationIsRequiredUntilAccuracyIsAboveMedium() {
        CompassAssistant assistant = start(null);
        // Before any accuracy callback, calibration counts as required.
        assertTrue(assistant.calibrationRequired());

        Device.accuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertTrue(assistant.calibrationRequired());

        Device.accuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertFalse(assistant.calibrationRequired());
        // Reaching HIGH also stores its code under "calibrate" and passes the same code to
        // onPositiveClicked, which is recorded as "code 43".
        assertEquals(Define.SENSOR_ACCURACY_HIGH, Device.stored("calibrate"));
        assertEquals("code 43", told.get(told.size() - 1));

        // The accelerometer's accuracy is not tracked.
        Device.accuracy(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertFalse(assistant.calibrationRequired());
    }

    @Test
    public void bearingIsLessTheSmoothedOrRawHeading() {
        CompassAssistant assistant = start(null);
        // Due east along the equator, then due north.
        assertEquals(90f, assistant.getBearingBetweenLocations(0, 0, 0, 1), 0.01f);
        assertEquals(0f, assistant.getBearingBetweenLocations(37, 127, 38, 127), 0.01f);

        heading(10);
        heading(30);
        // After headings 10 and 30, the smoothed heading is their mean, 20, so the bearing of 90
        // becomes 70. Passing false uses the raw 30 instead and gives 60.
        assertEquals(90f - 20f, assistant.getBearingBetweenLocations(0, 0, 0, 1), 0.01f);
        assertEquals(90f - 30f, assistant.getBearingBetweenLocations(0, 0, 0, 1, false), 0.01f);
    }

    @Override
    public void onNewDegreesToNorth(float degree) {
        raw.add(degree);
    }

    @Override
    public void onNewSmoothedDegreesToNorth(float degree) {
        smoothed.add(degree);
    }

    @Override
    public void onCompassStarted() {
        told.add("started");
    }

    @Override
    public void onCompassStopped() {
        told.add("stopped");
    }

    @Override
    public void onPositiveClicked(int mode) {
        told.add("code " + mode);
    }

    /**
     * Not recorded, because no test here expects a negative answer.
     */
    @Override
    public void onNegativeClicked() {
    }
}
