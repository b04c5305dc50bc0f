/*
 * Shows the magnetic field sensor calibration status in a transparent, title-less window, as red
 * warning or blue ok text. onCreate finds the text view and the sensor, then lets init show the
 * accuracy last saved under "calibrate" in the "altimeter" preferences. While the window is
 * resumed, each accuracy callback for the magnetic sensor is saved under that key and repainted.
 * CalibrationActivity shares the key, so either screen shows what the other stored. Back simply
 * closes the window with no custom animation.
 */
package com.brisatec.altimeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class CalibrationPopupActivity extends Activity implements SensorEventListener {

    SensorManager sensorManager;
    Sensor magnetSensor;
    TextView txvCalibrate;

    int tmpSensorStatus = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_correction_popup);

        Log.i("sinwhod", "calbration onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //화면 세로고정
        // A transparent window background leaves only the layout's own content painted.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txvCalibrate = (TextView) findViewById(R.id.txv_calibrate);

        //센서연결
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Runs after txvCalibrate is found, because init writes to it.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so callbacks, and the preference writes they
        // trigger, happen only while the popup is in the foreground.
        sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this, magnetSensor);
    }

    public void init() {
        SharedPreferences prefs = getSharedPreferences("altimeter", MODE_PRIVATE);

        // The default is high accuracy, so with nothing saved the ok text shows; a stored value
        // outside the four cases leaves the layout's text as it is.
        int calibrate = prefs.getInt("calibrate", Define.SENSOR_ACCURACY_HIGH);
        Log.i("sinwhod", "calibrate = " + calibrate);
        switch (calibrate) {
            case Define.SENSOR_ACCURACY_UNRELIABLE :
                //경고
                txvCalibrate.setText(getString(R.string.correction_warning));
                txvCalibrate.setTextColor(Color.RED);
                break;
            case Define.SENSOR_ACCURACY_LOW :
                //경고
                txvCalibrate.setText(getString(R.string.correction_warning));
                txvCalibrate.setTextColor(Color.RED);
                break;
            case Define.SENSOR_ACCURACY_MEDIUM :
                //정상
                txvCalibrate.setText(getString(R.string.correction_ok));
                txvCalibrate.setTextColor(Color.BLUE);
                break;
            case Define.SENSOR_ACCURACY_HIGH :
                //정상
                txvCalibrate.setText(getString(R.string.correction_ok));
                txvCalibrate.setTextColor(Color.BLUE);
                break;
            default:
                break;
        }

        prefs.getInt("saveTheme", Define.THEME_DEFAULT);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i("sinwhod", "보정 onAccuracyChanged = " + accuracy);
        // Example: SENSOR_STATUS_UNRELIABLE saves Define.SENSOR_ACCURACY_UNRELIABLE and shows red
        // warning text, which init then shows again the next time either screen opens.
        if (sensor == magnetSensor) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_UNRELIABLE :
                    //경고
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_UNRELIABLE);
                    txvCalibrate.setText(getString(R.string.correction_warning));
                    txvCalibrate.setTextColor(Color.RED);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    //경고
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_LOW);
                    txvCalibrate.setText(getString(R.string.correction_warning));
                    txvCalibrate.setTextColor(Color.RED);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    //정상
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_MEDIUM);
                    txvCalibrate.setText(getString(R.string.correction_ok));
                    txvCalibrate.setTextColor(Color.BLUE);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    //정상
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_HIGH);
                    txvCalibrate.setText(getString(R.string.correction_ok));
                    txvCalibrate.setTextColor(Color.BLUE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plain finish with the default exit transition, unlike the slide animation
        // CalibrationActivity adds.
        finish();
    }

    //sharedpreferences에 저장하는 함수
    public void saveSharedPreferences(String key, int value) {
        SharedPreferences prefs = getSharedPreferences("altimeter", MODE_PRIVATE);
        //여기서 prefs text는 기본 값이름이 된다.
        //.xml 파일 이름으로도 사용됨
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the main thread, so the value is stored before the text
        // changes.
        editor.commit();
    }
}
