/*
 * Shows whether the magnetic field sensor is calibrated, as red warning or blue ok text, and tints
 * the toolbar with the saved theme colour. onCreate finds the views and the sensor, then init
 * paints the accuracy last stored under "calibrate" in the "altimeter" preferences, so the screen
 * is correct before any callback arrives. While the screen is resumed, onAccuracyChanged maps each
 * new accuracy to a Define constant, saves it and repaints the text. CalibrationPopupActivity
 * reads and writes the same key, so either screen shows the status the other last saved.
 */
package com.brisatec.altimeter;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Registered as its own sensor listener; readings are ignored, and only accuracy callbacks drive
 * the display.
 */
public class CalibrationActivity extends AppCompatActivity implements SensorEventListener {

    ImageButton imgbBack;
    SensorManager sensorManager;
    Sensor magnetSensor;
    TextView txvCalibrate;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correction);

        Log.i("sinwhod", "calbration onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //화면 세로고정

        imgbBack = (ImageButton) findViewById(R.id.imgbtn_correction_back);
        txvCalibrate = (TextView) findViewById(R.id.txv_calibrate);

        toolbar = (Toolbar) findViewById(R.id.toolbar_correction);

        //센서연결
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // The magnetic field sensor's accuracy reports are the only input of this screen, and
        // onAccuracyChanged compares against this same reference to ignore other sensors.
        magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Must run after the findViewById calls above, because init writes to txvCalibrate and
        // toolbar.
        init();

        //뒤로가기 버튼에 onClickListner 적용
        imgbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar back button through onBackPressed, so it gets the same slide
                // animation as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is added here and removed in onPause, so accuracy changes are neither
        // received nor saved while the screen is hidden; SENSOR_DELAY_UI sets the delivery rate.
        sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this, magnetSensor);
    }

    public void init() {
        SharedPreferences prefs = getSharedPreferences("altimeter", MODE_PRIVATE);

        // With nothing saved, the default is high accuracy, so a first visit shows the blue ok
        // text; a stored value that matches none of the four cases falls to default and leaves the
        // layout's own text.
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

        // Picks the toolbar colour for the saved theme, and a value matching no case leaves the
        // layout's background unchanged; THEME1 uses its sub colour, while the other themes use
        // their base colour.
        int saveTheme = prefs.getInt("saveTheme", Define.THEME_DEFAULT);
        switch (saveTheme) {
            case Define.THEME1 :
                toolbar.setBackgroundResource(R.color.theme1_sub);
                break;
            case Define.THEME2 :
                toolbar.setBackgroundResource(R.color.theme2);
                break;
            case Define.THEME3 :
                toolbar.setBackgroundResource(R.color.theme3);
                break;
            case Define.THEME4 :
                toolbar.setBackgroundResource(R.color.theme4);
                break;
            case Define.THEME5 :
                toolbar.setBackgroundResource(R.color.theme5);
                break;
            case Define.THEME6 :
                toolbar.setBackgroundResource(R.color.theme6);
                break;
            case Define.THEME7 :
                toolbar.setBackgroundResource(R.color.theme7);
                break;
            case Define.THEME8 :
                toolbar.setBackgroundResource(R.color.theme8);
                break;
            case Define.THEME9 :
                toolbar.setBackgroundResource(R.color.theme9);
                break;
            case Define.THEME10 :
                toolbar.setBackgroundResource(R.color.theme10);
                break;

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i("sinwhod", "보정 onAccuracyChanged = " + accuracy);
        // Only callbacks for the magnetic sensor registered in onResume update the saved status.
        if (sensor == magnetSensor) {
            // Example: a report of SENSOR_STATUS_ACCURACY_LOW saves Define.SENSOR_ACCURACY_LOW and
            // shows red warning text, and reopening this screen or the popup then shows the same
            // warning from init until a new accuracy arrives; an accuracy value outside these four
            // cases changes nothing.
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
        finish();
        // Called right after finish, so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    //sharedpreferences에 저장하는 함수
    public void saveSharedPreferences(String key, int value) {
        SharedPreferences prefs = getSharedPreferences("altimeter", MODE_PRIVATE);
        //여기서 prefs text는 기본 값이름이 된다.
        //.xml 파일 이름으로도 사용됨
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, here the main thread, before the
        // status text is updated.
        editor.commit();
    }
}
