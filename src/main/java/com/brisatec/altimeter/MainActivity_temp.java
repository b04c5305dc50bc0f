/*
 * Shows only the compass dial, turning it by the heading from the orientation sensor in the shared
 * main layout. The listener is registered in onResume and removed in onPause; each reading
 * animates the dial from the last stored angle to the negated heading.
 */
package com.brisatec.altimeter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity_temp extends AppCompatActivity implements SensorEventListener {

    ImageView imgvCompass;
    TextView txvAzimuth;
    SensorManager mSensorManager;

    Sensor mMagnetometer;
    Sensor mOrientationSensor;

    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    private boolean lastAccelerometerSet = false;
    private boolean lastMagnetometerSet = false;

    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    private float currentSmoothedDegree = 0;
    private int currentAccuracy = 0;
    private float declination = 0;
    private float oldDegree = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imgvCompass = (ImageView) findViewById(R.id.imgv_compass);
        txvAzimuth = (TextView) findViewById(R.id.txv_azimuth);

        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor's values[0] is the azimuth in degrees.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); // deprecated

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers only the orientation sensor, so every event in onSensorChanged comes from it
        // and needs no sensor check.
        mSensorManager.registerListener(this, mOrientationSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterListener with only the listener removes it from every sensor it was registered
        // on.
        mSensorManager.unregisterListener(this);
    }

    /**
     * End angle of the last animation, the start of the next one; setFillAfter holds the dial
     * there in between.
     */
    private float currentDegree = 0f;
    @Override
    public void onSensorChanged(SensorEvent event) {
            // get the angle around the z-axis rotated
            float degree = Math.round(event.values[0]);

            // create a rotation animation (reverse turn degree degrees)
            RotateAnimation ra = new RotateAnimation(
                    currentDegree,
                    -degree,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                    android.view.animation.Animation.RELATIVE_TO_SELF,
                    0.5f);

            // how long the animation will take place
            ra.setDuration(210);
            // Turns at a constant rate instead of the default accelerate-decelerate curve, so
            // short back-to-back animations join smoothly.
            ra.setInterpolator(new LinearInterpolator());

            // set the animation after the end of the reservation status
            ra.setFillAfter(true);

            // Start the animation
            imgvCompass.startAnimation(ra);
            currentDegree = -degree;
            Log.i("sinwhod", "degree1 = " + currentDegree);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Records the accuracy only when it is reported for the sensor held in mMagnetometer.
        if (sensor == mMagnetometer) {
            currentAccuracy = accuracy;
        }
        Log.i("sinwhod", "onAccuracyChanged1");
    }
}
