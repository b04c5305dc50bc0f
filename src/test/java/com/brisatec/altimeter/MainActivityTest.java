/*
 * Runs MainActivity under Robolectric, with Device playing the phone, and checks what the screen
 * shows: colours, altitude texts, coordinates, the dial's rotation, status icons, the permission
 * request and the screens it opens. start() prepares the device before it builds the activity, and
 * keeps the controller for tests that pause and resume. The helpers read a view's text and
 * background colour, the dial animation's angles through reflection, and the intent that a click
 * starts. OtherScreensTest reuses text(), background() and assertDial().
 */
package com.brisatec.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * By the NMEA GGA layout, field 10 is the altitude above mean sea level (545.4 m) and field 12
     * the geoid separation (46.9 m). The tests expect the first as the altitude and the second as
     * the bracketed distance.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    /**
     * Same position, with altitude 100.0 and separation 10.0, which show as 328.1 ft and 32.8 ft.
     */
    static final String GGA_100 = "$GPGGA,123520,4807.038,N,01131.000,E,1,08,0.9,100.0,M,10.0,M,,*47";

    private ActivityController<MainActivity> controller;

    private MainActivity start(boolean gpsOn, boolean allowLocation) {
        Device.present(gpsOn, allowLocation);
        // setup() takes the activity through to resumed before any event is sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int background(Activity activity, int id) {
        // The background must be a plain ColorDrawable, or the cast throws.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** The dial's last rotation, from and to, in degrees. */
    static void assertDial(Activity activity, float from, float to) {
        Object animation = activity.findViewById(R.id.imgv_compass).getAnimation();
        // Reads the private angle fields of the animation last set on the dial.
        assertEquals(from, (float) ReflectionHelpers.getField(animation, "mFromDegrees"), 0f);
        assertEquals(to, (float) ReflectionHelpers.getField(animation, "mToDegrees"), 0f);
    }

    /** Clicks the button and checks the screen it starts for request 101, with its slide. */
    private static ShadowActivity.IntentForResult assertOpens(Activity activity, int button, Class<?> screen, int slide) {
        activity.findViewById(button).performClick();
        // The next start-for-result in the shadow's queue; it is null if the click started
        // nothing, and then the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(Define.REQUEST_SETTING, started.requestCode);
        // The enter animation of the last overridePendingTransition on the main screen.
        assertEquals(slide, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        return started;
    }

    @Test
    public void opensWithStoredThemeUnitAndCalibration() {
        // Stored before start(), so onCreate reads theme 4, feet and a low calibration code.
        Device.store("saveTheme", Define.THEME4);
        Device.store("unit", Define.UNIT_FEET);
        Device.store("calibrate", Define.SENSOR_ACCURACY_LOW);
        MainActivity activity = start(true, true);

        assertEquals(activity.getColor(R.color.theme4), background(activity, R.id.rl_main));
        // With no location yet, zero is shown in the stored unit.
        assertEquals("0.0ft", text(activity, R.id.txv_altitude));
        assertEquals("(+0.0ft)", text(activity, R.id.txv_distance));
        // The low calibration code alone is enough to show the signal warning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgb_signal_warning).getVisibility());
        // The permission is already granted, so nothing is asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void orientationTurnsDialAndShowsHeading() {
        MainActivity activity = start(true, true);
        Device.send(Sensor.TYPE_ORIENTATION, 123.6f, 0f, 0f);
        // 123.6 is rounded to 124 for the text.
        assertEquals("124", text(activity, R.id.txv_azimuth));
        // The dial turns against the heading, from its start at 0 to -124.
        assertDial(activity, 0f, -124f);

        Device.send(Sensor.TYPE_ORIENTATION, 10.2f, 0f, 0f);
        assertEquals("10", text(activity, R.id.txv_azimuth));
        // Each turn starts where the last one ended: -124 to -10.
        assertDial(activity, -124f, -10f);
    }

    @Test
    public void fieldStrengthSetsSignalStatusByBand() {
        MainActivity activity = start(true, true);
        ImageButton signal = activity.findViewById(R.id.imgb_signal);
        // Band edges are checked in pairs: 14.9 gives an error and 15 a warning, 30 and 69.9 are
        // ok, 70 is a warning and 90 an error.
        float[] strengths = {14.9f, 15f, 30f, 69.9f, 70f, 90f};
        int[] statuses = {R.drawable.status_err, R.drawable.status_warning, R.drawable.status_ok,
                R.drawable.status_ok, R.drawable.status_warning, R.drawable.status_err};
        for (int i = 0; i < strengths.length; i++) {
            // The strength split over two axes, as the magnitude counts.
            float axis = strengths[i] / (float) Math.sqrt(2);
            // For example, 30 gives about 21.21 on x and -21.21 on z, whose magnitude is 30 again.
            Device.send(Sensor.TYPE_MAGNETIC_FIELD, axis, 0f, -axis);
            // getCreatedFromResId tells which drawable resource the button was last set from.
            assertEquals("strength " + strengths[i], statuses[i], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void fixesShowDegreesMinutesSecondsAndHemispheres() {
        MainActivity activity = start(true, true);
        Device.fix(LocationManager.GPS_PROVIDER, 37.5665, -122.4194, 10);
        // Seconds are rounded. 0.4194 degrees is 25.164 minutes, and 0.164 minutes is 9.84
        // seconds, shown as 10; 0.5665 degrees gives 33.99 minutes, so 59.4 seconds, shown as 59.
        // The negative longitude shows as W.
        assertEquals("37°33'59\"N 122°25'10\"W", text(activity, R.id.txv_lai_lng));

        Device.fix(LocationManager.NETWORK_PROVIDER, -33.8688, 151.2093, 10);
        // A negative latitude shows as S and a positive longitude as E.
        assertEquals("33°52'8\"S 151°12'33\"E", text(activity, R.id.txv_lai_lng));

        // Within a degree of the equator and the prime meridian.
        Device.fix(LocationManager.GPS_PROVIDER, -0.5, -0.25, 10);
        // The hemisphere comes from the sign even when the degree part is 0.
        assertEquals("0°30'0\"S 0°15'0\"W", text(activity, R.id.txv_lai_lng));
    }

    @Test
    public void ggaShowsAltitudeAndGeoidInMetresOrFeet() {
        MainActivity activity = start(true, true);
        Device.nmea(GGA);
        assertEquals("545.4m", text(activity, R.id.txv_altitude));
        // The separation is shown signed, in brackets, with one decimal.
        assertEquals("(+46.9m)", text(activity, R.id.txv_distance));

        // No fix, a short sentence and a number that is none keep the last text.
        Device.nmea("$GPGGA,123521,,,,,0,00,,,M,,M,,*4E");
        Device.nmea("$GPGGA,123522,4807.038,N");
        Device.nmea("$GPGGA,123523,4807.038,N,01131.000,E,1,08,0.9,high,M,46.9,M,,*47");
        assertEquals("545.4m", text(activity, R.id.txv_altitude));

        Device.store("unit", Define.UNIT_FEET);
        // Reading the unit again converts the altitude on screen at once: 545.4 m is 1789.4 ft at
        // about 3.2808 ft per metre.
        activity.init();
        assertEquals("1789.4ft", text(activity, R.id.txv_altitude));
        Device.nmea(GGA_100);
        assertEquals("328.1ft", text(activity, R.id.txv_altitude));
        // 10.0 m is 32.8 ft.
        assertEquals("(+32.8ft)", text(activity, R.id.txv_distance));

        // The twin that phones before API 29 call.
        activity.nmeaListenr.onNmeaReceived(0, GGA);
        assertEquals("1789.4ft", text(activity, R.id.txv_altitude));
        // 46.9 m is 153.9 ft.
        assertEquals("(+153.9ft)", text(activity, R.id.txv_distance));
        // A short sentence is ignored on this path too, and the last text stays.
        activity.nmeaListenr.onNmeaReceived(0, "$GPGGA,123522,4807.038,N");
        Device.store("unit", Define.UNIT_METER);
        activity.init();
        activity.nmeaListenr.onNmeaReceived(0, GGA_100);
        // After the unit goes back to metres, the next sentence shows in metres with one decimal.
        assertEquals("100.0m", text(activity, R.id.txv_altitude));
    }

    @Test
    public void networkAltitudeShowsUntilFirstGga() {
        MainActivity activity = start(true, true);
        Device.fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.0, 123.46);
        // The network altitude is rounded to one decimal: 123.46 becomes 123.5. The distance shows
        // +0 with no decimal, unlike the +0.0 shown at start.
        assertEquals("123.5m", text(activity, R.id.txv_altitude));
        assertEquals("(+0m)", text(activity, R.id.txv_distance));

        Device.store("unit", Define.UNIT_FEET);
        activity.init();
        Device.fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.0, 100);
        // 100 m is 328.1 ft.
        assertEquals("328.1ft", text(activity, R.id.txv_altitude));
        assertEquals("(+0ft)", text(activity, R.id.txv_distance));

        Device.nmea(GGA);
        Device.fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.0, 50);
        // Once a GGA sentence has arrived, network locations no longer change the altitude: 50 m
        // would show as 164.0 ft, but the GGA value stays.
        assertEquals("1789.4ft", text(activity, R.id.txv_altitude));
    }

    @Test
    public void magnetometerAccuracyStoresCodeAndTogglesWarning() {
        MainActivity activity = start(true, true);
        View warning = activity.findViewById(R.id.imgb_signal_warning);
        int[] accuracies = {SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_HIGH,
                SensorManager.SENSOR_STATUS_UNRELIABLE, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM};
        // Codes in the order of the accuracies above, read back from the "calibrate" preference.
        int[] codes = {41, 43, 40, 42};
        for (int i = 0; i < accuracies.length; i++) {
            Device.accuracy(Sensor.TYPE_MAGNETIC_FIELD, accuracies[i]);
            assertEquals(codes[i], Device.stored("calibrate"));
            // LOW (41) and UNRELIABLE (40) show the warning; MEDIUM (42) and HIGH (43) hide it.
            assertEquals(codes[i] < 42 ? View.VISIBLE : View.GONE, warning.getVisibility());
        }
    }

    @Test
    public void withoutGpsOrPermissionTheUserIsToldAndAsked() {
        MainActivity activity = start(false, false);
        // With GPS off, a toast shows the gps_status text.
        assertEquals(activity.getString(R.string.gps_status), ShadowToast.getTextOfLatestToast());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Location waits for the answer: on a phone it throws without the permission.
        Device.fix(LocationManager.NETWORK_PROVIDER, 37.5665, -122.4194, 0);
        assertEquals("", text(activity, R.id.txv_lai_lng));
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After a pause and a resume with the permission now granted, locations reach the screen.
        controller.pause().resume();
        Device.fix(LocationManager.NETWORK_PROVIDER, 37.5665, -122.4194, 0);
        assertEquals("37°33'59\"N 122°25'10\"W", text(activity, R.id.txv_lai_lng));
    }

    @Test
    public void settingsChangeThemeAndUnit() {
        MainActivity activity = start(true, true);
        // The settings button opens SettingActivity for the settings request, sliding in from the
        // left.
        ShadowActivity.IntentForResult started = assertOpens(activity, R.id.imgb_setting, SettingActivity.class, R.anim.anim_slide_in_left);
        // Paused as it would be under the new screen, so the later resume() runs after the result
        // arrives.
        controller.pause();

        // Built from the intent that the click started, as the system would build it.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        RadioGroup themes = setting.findViewById(R.id.rg_theme);
        // With no theme stored, the first button is checked.
        assertEquals(themes.getChildAt(0).getId(), themes.getCheckedRadioButtonId());
        // Clicking the third theme button and the second unit button stores THEME3 and UNIT_FEET
        // at once, with no confirm step.
        themes.getChildAt(2).performClick();
        ((RadioGroup) setting.findViewById(R.id.rg_unit)).getChildAt(1).performClick();
        assertEquals(Define.THEME3, Device.stored("saveTheme"));
        assertEquals(Define.UNIT_FEET, Device.stored("unit"));

        setting.findViewById(R.id.imgbtn_setting_back).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(R.anim.anim_slide_in_right, shadowOf(setting).getPendingTransitionEnterAnimationResourceId());

        // The result code and intent set by SettingActivity are handed back by hand, before the
        // resume, in the order a phone delivers them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        controller.resume();
        assertEquals(activity.getColor(R.color.theme3), background(activity, R.id.rl_main));
        // Only the unit is checked; the number depends on what was shown before.
        assertTrue(text(activity, R.id.txv_altitude).endsWith("ft"));
    }

    @Test
    public void signalButtonOpensCalibration() {
        // The signal button opens CalibrationActivity for the same request code, sliding in from
        // the right.
        assertOpens(start(true, true), R.id.imgb_signal, CalibrationActivity.class, R.anim.anim_slide_in_right);
    }

    @Test
    public void bannerIsAddedWithUnitIdAndSize() {
        MainActivity activity = start(true, true);
        // The banner is the container's first child.
        AdView banner = (AdView) ((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        // Any positive width passes, since the exact width depends on the screen.
        assertTrue(banner.getAdSize().getWidth() > 0);
    }
}
