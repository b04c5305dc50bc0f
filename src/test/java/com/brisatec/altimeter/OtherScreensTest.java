/*
 * Checks the calibration screen, the calibration popup and the compass-only MainActivity_temp,
 * each started on its own by an explicit intent after the device is prepared. Both calibration
 * screens show the stored "calibrate" code as a text and a colour on txv_calibrate. When the
 * magnetometer's accuracy changes, they update both and store the new code. MainActivity_temp
 * turns the dial from orientation events and lets the sensor go while paused. Background and dial
 * checks reuse the helpers of MainActivityTest.
 */
package com.brisatec.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() {
        Device.present(true, true);
    }

    /** Started by an explicit intent, as the phone starts a declared screen that the app opens nowhere. */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen to resumed before any event is sent.
        return Robolectric.buildActivity(screen, new Intent(Device.app(), screen)).setup().get();
    }

    private static void assertStatus(Activity activity, int text, int colour) {
        TextView status = activity.findViewById(R.id.txv_calibrate);
        assertEquals(activity.getString(text), status.getText().toString());
        // getCurrentTextColor gives the colour in force as an ARGB int, so it compares directly
        // with Color.RED or Color.BLUE.
        assertEquals(colour, status.getCurrentTextColor());
    }

    @Test
    public void calibrationShowsStoredStatusThemeAndAccuracyChanges() {
        Device.store("calibrate", Define.SENSOR_ACCURACY_LOW);
        CalibrationActivity activity = open(CalibrationActivity.class);
        // A low code shows the warning text in red.
        assertStatus(activity, R.string.correction_warning, Color.RED);
        // With no theme stored the toolbar takes theme1_sub, while THEME5 further down gives
        // theme5 itself.
        assertEquals(activity.getColor(R.color.theme1_sub), MainActivityTest.background(activity, R.id.toolbar_correction));

        Device.accuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // HIGH stores its code and turns the status to the ok text in blue while the screen is
        // open.
        assertEquals(Define.SENSOR_ACCURACY_HIGH, Device.stored("calibrate"));
        assertStatus(activity, R.string.correction_ok, Color.BLUE);

        activity.findViewById(R.id.imgbtn_correction_back).performClick();
        assertTrue(activity.isFinishing());
        // Back slides in from the left, the reverse of the right slide that the main screen opens
        // it with.
        assertEquals(R.anim.anim_slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        Device.store("saveTheme", Define.THEME5);
        CalibrationActivity again = open(CalibrationActivity.class);
        // A new screen reads the HIGH code stored above, so the status carries over through the
        // preferences.
        assertStatus(again, R.string.correction_ok, Color.BLUE);
        assertEquals(again.getColor(R.color.theme5), MainActivityTest.background(again, R.id.toolbar_correction));
    }

    @Test
    public void popupShowsStoredStatusAndAccuracyChanges() {
        Device.store("calibrate", Define.SENSOR_ACCURACY_MEDIUM);
        CalibrationPopupActivity popup = open(CalibrationPopupActivity.class);
        // MEDIUM already counts as ok, as it does for the main screen's warning.
        assertStatus(popup, R.string.correction_ok, Color.BLUE);
        // The popup's window is transparent behind its content.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) popup.getWindow().getDecorView().getBackground()).getColor());

        Device.accuracy(Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_UNRELIABLE);
        // UNRELIABLE stores its code and turns the status red.
        assertEquals(Define.SENSOR_ACCURACY_UNRELIABLE, Device.stored("calibrate"));
        assertStatus(popup, R.string.correction_warning, Color.RED);
    }

    @Test
    public void compassOnlyScreenTurnsDial() {
        // Kept as a controller so the test can pause and resume it.
        ActivityController<MainActivity_temp> screen =
                Robolectric.buildActivity(MainActivity_temp.class, new Intent(Device.app(), MainActivity_temp.class)).setup();
        MainActivity_temp activity = screen.get();
        Device.send(Sensor.TYPE_ORIENTATION, 45.4f, 0f, 0f);
        // 45.4 rounds to 45, so the dial turns from 0 to -45.
        MainActivityTest.assertDial(activity, 0f, -45f);

        // Away from the screen, the sensor is let go; back on it, the dial turns again.
        screen.pause();
        // Checks that the activity itself is no longer a registered sensor listener once paused.
        assertFalse(shadowOf(Device.sensorManager()).hasListener(activity));
        screen.resume();
        Device.send(Sensor.TYPE_ORIENTATION, 300.5f, 0f, 0f);
        // 300.5 rounds to 301, and the new turn starts from the last angle, -45, not from 0.
        MainActivityTest.assertDial(activity, -45f, -301f);
    }
}
