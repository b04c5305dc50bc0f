/*
 * Shows a compass dial, a magnetic-field strength indicator, the current coordinates and the
 * altitude with its geoid offset, in meters or feet, above a banner ad. onCreate binds the views,
 * builds the NMEA, location and calibration listeners, and applies saved preferences through init.
 * onResume starts a CompassAssistant and registers the sensor listeners, then the location and
 * NMEA listeners once location permission is held; onPause removes them again. The altitude fields
 * are filled from GGA sentences when they arrive, and the network listener shows its own altitude
 * until the first GGA is parsed. The settings and calibration screens both report back through
 * onActivityResult, which re-runs init.
 */
package com.brisatec.altimeter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements CompassAssistant.CompassAssistantListener, SensorEventListener {
    ImageView imgvCompass;
    TextView txvAzimuth;
    Sensor magnetSensor;
    Sensor compassSensor;
    TextView txvLaiLng;
    TextView txvAltitude;
    TextView txvDistance;
    RelativeLayout rlMain;
    ImageButton imgbSetting;
    ImageButton imgbSignal;
    ImageButton imgbSignalWarning;

    /**
     * Request code passed to requestPermissions when location access is missing.
     */
    int GPS_REQUEST_CODE = 100;
    /**
     * Coordinates and altitude of the last fix from whichever provider, GPS or network, reported
     * most recently; both location listeners overwrite them.
     */
    double gpsLatitude = 0;
    double gpsLongitude = 0;
    double gpsAltitude = 0;
    /**
     * Last GGA altitude above mean sea level, in meters, as parsed from field 9; it stays 0.0
     * until a sentence is parsed.
     */
    double altitude;
    /**
     * Last GGA geoid separation from field 11, in meters; shown after the altitude as "(+x)".
     */
    double distance;
    /**
     * Set true by the first parsed GGA sentence and never cleared in this class, so after that the
     * network listener stops writing the altitude text.
     */
    boolean isAvailableGps = false;
    int iz=0;

    SensorManager sensorManager;
    LocationManager locationManager;
    LocationProvider locationProvider;

    EventListener eventListener;
    private CompassAssistant compassAssistant;
    /**
     * Rotation angle of the dial at the end of the last animation, used as the start of the next
     * one.
     */
    private float currentDegree;
    // 31 = meters, 32 = feet
    int unit = Define.UNIT_METER;
    /**
     * Banner view built in code and placed inside adContainerView.
     */
    private AdView mAdView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        Log.i("sinwhod", "onCreate = " + Build.VERSION.SDK_INT);

        imgvCompass = (ImageView) findViewById(R.id.imgv_compass);
        txvAzimuth = (TextView) findViewById(R.id.txv_azimuth);
        txvLaiLng = (TextView) findViewById(R.id.txv_lai_lng);
        txvAltitude = (TextView) findViewById(R.id.txv_altitude);
        txvDistance = (TextView) findViewById(R.id.txv_distance);
        imgbSetting = (ImageButton) findViewById(R.id.imgb_setting);
        imgbSignal = (ImageButton) findViewById(R.id.imgb_signal);
        imgbSignalWarning = (ImageButton) findViewById(R.id.imgb_signal_warning);
        rlMain = (RelativeLayout) findViewById(R.id.rl_main);

        // 배너
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Gather the view.
        adContainerView = findViewById(R.id.ad_view_container);

        // Initiate a generic request to load it with an ad.
        mAdView = new AdView(this);
        // The ad unit id has to be set, and the view attached to its container, before loadBanner
        // asks for an ad.
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainerView.addView(mAdView);
        loadBanner();

        // newGPS Chipset (Android 10.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Built only from Android 10 on; onResume and onPause touch it under the same version
            // check, so on older versions it stays null and is never used.
            nmea10Listenr = new OnNmeaMessageListener(){

                @Override
                public void onNmeaMessage(String nmea, long l) {
                    // Matches any talker prefix, such as GPGGA or GNGGA, and ignores every other
                    // sentence type.
                    if (nmea.contains("GGA")) {
                        String[] gpsBuf = nmea.split(",");
                        try {
                            // In an NMEA 0183 GGA sentence split on commas, index 9 is the
                            // altitude above mean sea level and index 11 the geoid separation,
                            // both in meters. Both must be non-empty before either is stored. Too
                            // few fields make the index throw, and non-numeric text makes
                            // parseDouble throw; either way the catch logs it and the text views
                            // keep their old values.
                            if ((!TextUtils.isEmpty(gpsBuf[9])) && (!TextUtils.isEmpty(gpsBuf[11]))) {
                                altitude = Double.parseDouble(gpsBuf[9]);
                                distance = Double.parseDouble(gpsBuf[11]);
                                isAvailableGps = true;
                                // In meters the raw field text is shown as received, so its
                                // decimals follow the receiver. In feet the parsed value is
                                // converted to one decimal: field 9 "123.4" shows as "123.4m" or
                                // as "404.9ft", since 123.4 × 3.28084 = 404.86.
                                if (unit == Define.UNIT_METER) {
                                    txvAltitude.setText(gpsBuf[9] + "m");
                                    txvDistance.setText("(+" + gpsBuf[11] + "m)");
                                } else {
                                    txvAltitude.setText(convertMetersToFeet(altitude) + "ft");
                                    txvDistance.setText("(+" + convertMetersToFeet(distance) + "ft)");
                                }
                            }
                        } catch (Exception e) {
                            Log.i("sinwhod", "error = " + e);
                        }
                    }
                }
            };
        }

        // The same asset font is applied to the altitude, offset and coordinate texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/hyatheus.otf");
        txvAltitude.setTypeface(typeface);
        txvDistance.setTypeface(typeface);
        txvLaiLng.setTypeface(typeface);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Its values[0] is the heading in degrees that onSensorChanged turns into the dial angle;
        // the magnetic sensor above only drives the signal icon.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); // deprecated
        imgvCompass.setDrawingCacheEnabled(true);

        //GPS 리스너
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Must run after the views are bound, because it sets the background, the altitude texts
        // and the warning icon.
        init();
        // Only a hint to the user; onResume checks the providers again on every resume before
        // requesting updates.
        if (!isGpsEnable(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(getApplicationContext(), getString(R.string.gps_status), Toast.LENGTH_SHORT).show();
        }

        // 설정창 이동
        imgbSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), SettingActivity.class);
                // Both buttons use REQUEST_SETTING, so results from the settings and the
                // calibration screens reach the same branch in onActivityResult.
                startActivityForResult(intent, Define.REQUEST_SETTING);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        // 신호설정창 이동
        imgbSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), CalibrationActivity.class);
                startActivityForResult(intent, Define.REQUEST_SETTING);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        // 나침반 보정값 설정
        eventListener = new EventListener() {
            @Override
            public void onPositiveClicked(int errCode) {
                Log.i("sinwhod", "onPositiveClicked");
                // Unreliable and low accuracy show the calibration warning, medium and high hide
                // it; any other code leaves the icon as it is. The same mapping is applied from
                // saved preferences in init.
                switch (errCode){
                    case Define.SENSOR_ACCURACY_UNRELIABLE:
                        imgbSignalWarning.setVisibility(View.VISIBLE);
                        break;
                    case Define.SENSOR_ACCURACY_LOW:
                        imgbSignalWarning.setVisibility(View.VISIBLE);
                        break;
                    case Define.SENSOR_ACCURACY_MEDIUM:
                        imgbSignalWarning.setVisibility(View.GONE);
                        break;
                    case Define.SENSOR_ACCURACY_HIGH:
                        imgbSignalWarning.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNegativeClicked() {

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("sinwhod", "onResume");
        // A new assistant is created on every resume and stopped in onPause; it gets
        // eventListener, which onCreate must have built already.
        compassAssistant = new CompassAssistant(this, eventListener);
        compassAssistant.addListener(this);
        compassAssistant.start();

        // Runs before the sensor registrations, but those don't depend on it, so the compass and
        // the field indicator work without location access.
        boolean permitted = checkPermission();

        sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        // The location calls below throw without the permission. The resume that follows the
        // user's answer to the request registers them.
        if (!permitted) { return; }
        // Each provider is requested only if it is enabled right now; a provider turned on later
        // is picked up on the next resume.
        if(isGpsEnable(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }
        if(isGpsEnable(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsNetworkListener);
        }

        // Registration can fail transiently, so retry a few times
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Up to ten attempts, stopping at the first one that returns true; if all fail, no GGA
            // altitude arrives and the network fallback stays on screen.
            for (int i = 0; i < 10; i++) {
                if (locationManager.addNmeaListener(nmea10Listenr)) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < 10; i++) {
                if (locationManager.addNmeaListener(nmeaListenr)) {
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes every registration from onResume in the same grouping: compass assistant,
        // location listeners, sensors, then NMEA listeners.
        compassAssistant.stop();
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(gpsNetworkListener);
        sensorManager.unregisterListener(this, magnetSensor);
        sensorManager.unregisterListener(this, compassSensor);
        // nmeaListenr is created with the activity, so it is non-null on every version; the
        // Android 10 listener is removed only where it can exist.
        locationManager.removeNmeaListener(nmeaListenr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationManager.removeNmeaListener(nmea10Listenr);
        }
    }

    /**
     * Returns true when location can be requested now. Below Android 6 permissions are granted at
     * install, so it returns true without checking.
     */
    public boolean checkPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        Log.i("sinwhod", "퍼미션 권한 = " + hasPermissions(permissions));
        if(sdkVersion >= Build.VERSION_CODES.M) {
            if (hasPermissions(permissions)) {
                Log.i("sinwhod", "퍼미션 권한 있음");
                return true;
            } else {
                Log.i("sinwhod", "퍼미션 권한 없음 다시 요청");
                // The system dialog is shown asynchronously, so this returns false at once, before
                // the user answers.
                requestPermissions(permissions, GPS_REQUEST_CODE);
                return false;
            }
        } else {
            Log.i("sinwhod", "퍼미션 권한 있음");
            return true;
        }
    }

    /**
     * True only if every listed permission is granted; an empty array, or a version below Android
     * 6, gives true.
     */
    public boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the provider state from locationManager, so it needs onCreate to have set that field
     * first.
     */
    public boolean isGpsEnable(String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * Rounds each coordinate to whole arc-seconds, then splits it into degrees, minutes and
     * seconds by integer division. Example: lat 10.5 gives 37800 s, that is 10° with 1800 s left,
     * which is 30'0"; lon -20.25 gives -72900 s, that is -20° with -900 s left, which abs turns
     * into 15'0". The result is "10°30'0"N 20°15'0"W". Rounding first means 10.99999 becomes 39600
     * s and shows as 11°0'0" instead of 10°59'60".
     */
    public String getFormattedLocationInDegree(double lat, double lon) {
        try {
            int latSeconds = (int) Math.round(lat * 3600);
            // Java integer division and % truncate toward zero, so for negative input both the
            // degrees and the remainder come out negative; abs on the remainder and on the degrees
            // in the result keeps the sign out of the text.
            int latDegrees = latSeconds / 3600;
            latSeconds = Math.abs(latSeconds % 3600);
            int latMinutes = latSeconds / 60;
            latSeconds %= 60;

            int longSeconds = (int) Math.round(lon * 3600);
            int longDegrees = longSeconds / 3600;
            longSeconds = Math.abs(longSeconds % 3600);
            int longMinutes = longSeconds / 60;
            longSeconds %= 60;
            // The hemisphere letter is taken from the raw value, as the whole degrees are 0
            // within one degree of the equator or the prime meridian.
            String latHemisphere = lat >= 0 ? "N" : "S";
            String lonHemisphere = lon >= 0 ? "E" : "W";

            return Math.abs(latDegrees) + "°" + latMinutes + "'" + latSeconds
                    + "\"" + latHemisphere + " " + Math.abs(longDegrees) + "°" + longMinutes
                    + "'" + longSeconds + "\"" + lonHemisphere;
        } catch (Exception e) {
            // Fallback shows both values as decimal degrees with five places, each padded to width
            // 8.
            return String.format("%8.5f", lat) + "  " + String.format("%8.5f", lon);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The two registered sensors are told apart by reference, since both deliver to this one
        // listener.
        if(event.sensor == magnetSensor) {
            float magX = event.values[0];
            float magY = event.values[1];
            float magZ = event.values[2];
            // Length of the three-axis field vector, so the value doesn't change with the way the
            // phone is held.
            double magValue = Math.sqrt(magX*magX + magY*magY + magZ*magZ);

            // Bands are checked in order: below 15 or from 90 up is an error, otherwise below 30
            // or from 70 up is a warning, otherwise OK. E.g. (20, 30, 30) gives √2200 ≈ 46.9,
            // which is OK; 25 is a warning; 95 is an error.
            if((magValue < 15) || magValue >= 90) {
                imgbSignal.setImageResource(R.drawable.status_err);
            }else if((magValue < 30) || (magValue >= 70)) {
                imgbSignal.setImageResource(R.drawable.status_warning);
            } else {
                imgbSignal.setImageResource(R.drawable.status_ok);
            }

        } else if(event.sensor == compassSensor) {

            // get the angle around the z-axis rotated
            float degree = Math.round(event.values[0]);
            // The dial is turned opposite to the heading so its north mark keeps facing north; a
            // heading of 90 turns the dial to -90.
            float dialDegree = -degree;

            // create a rotation animation (reverse turn degree degrees)
            RotateAnimation ra = new RotateAnimation(
                    currentDegree,
                    dialDegree,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                    android.view.animation.Animation.RELATIVE_TO_SELF,
                    0.5f);

            // how long the animation will take place
            ra.setDuration(210);

            // set the animation after the end of the reservation status
            ra.setFillAfter(true);

            // Start the animation
            imgvCompass.startAnimation(ra);
            // Shows the rounded heading as a whole number, e.g. 45.
            txvAzimuth.setText(String.valueOf((int)degree));
            // Because setFillAfter holds the view at the end angle, the next animation must start
            // from this stored value to avoid a jump.
            currentDegree = dialDegree;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Assigned in onCreate only from Android 10 on.
     */
    OnNmeaMessageListener nmea10Listenr;
    /**
     * Listener for versions before Android 10; it parses and shows GGA exactly like nmea10Listenr,
     * so any change to one must be made to the other.
     */
    GpsStatus.NmeaListener nmeaListenr = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {

            if(nmea.contains("GGA")) {
                String[] gpsBuf = nmea.split(",");
                try {
                    if ((!TextUtils.isEmpty(gpsBuf[9])) && (!TextUtils.isEmpty(gpsBuf[11]))) {
                        altitude = Double.parseDouble(gpsBuf[9]);
                        distance = Double.parseDouble(gpsBuf[11]);
                        isAvailableGps = true;
                        if (unit == Define.UNIT_METER) {
                            txvAltitude.setText(gpsBuf[9] + "m");
                            txvDistance.setText("(+" + gpsBuf[11] + "m)");
                        } else {
                            txvAltitude.setText(convertMetersToFeet(altitude) + "ft");
                            txvDistance.setText("(+" + convertMetersToFeet(distance) + "ft)");
                        }
                    }
                } catch (Exception e) {
                    Log.i("sinwhod", "error = " + e);
                }
            }

        }
    };

    /**
     * Updates the stored fix and the coordinate text only; the altitude text is left to the GGA
     * and network listeners.
     */
    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            double altitude = location.getAltitude();

            gpsLatitude = lat;
            gpsLongitude = lng;
            gpsAltitude = altitude;

            String convertLai = getFormattedLocationInDegree(location.getLatitude(), location.getLongitude());
            txvLaiLng.setText(convertLai);

        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("sinwhod", "onStatusChanged");
        }
        public void onProviderEnabled(String provider) {
            Log.i("sinwhod", "onProviderEnabled");
        }
        public void onProviderDisabled(String provider) {
            Log.i("sinwhod", "onProviderDisabled");
        }
    };

    /**
     * Same coordinate handling as gpsListener, and it also fills the altitude text until the first
     * GGA sentence sets isAvailableGps.
     */
    LocationListener gpsNetworkListener = new LocationListener() {
        public void onLocationChanged(Location location) {

            double lat = location.getLatitude();
            double lng = location.getLongitude();
            double altitude = location.getAltitude();

            gpsLatitude = lat;
            gpsLongitude = lng;
            gpsAltitude = altitude;

            String convertLai = getFormattedLocationInDegree(location.getLatitude(), location.getLongitude());
            txvLaiLng.setText(convertLai);

            // Fall back to network altitude until NMEA data arrives
            if(!isAvailableGps) {
                if(unit == Define.UNIT_METER) {
                    // One decimal in the default locale, e.g. 87.26 shows as "87.3m"; the offset
                    // shows as zero because a location carries no geoid separation.
                    txvAltitude.setText(String.format("%.1f", gpsAltitude) + "m");
                    txvDistance.setText("(+0m)");
                } else {
                    txvAltitude.setText(convertMetersToFeet(gpsAltitude) + "ft");
                    txvDistance.setText("(+0ft)");
                }
            }
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("sinwhod", "onStatusChanged");
        }
        public void onProviderEnabled(String provider) {
            Log.i("sinwhod", "onProviderEnabled");
        }
        public void onProviderDisabled(String provider) {
            Log.i("sinwhod", "onProviderDisabled");
        }
    };

    @Override
    public void onCompassStarted() {

    }

    @Override
    public void onCompassStopped() {

    }

    @Override
    public void onNewDegreesToNorth(float degrees) {

    }

    @Override
    public void onNewSmoothedDegreesToNorth(float degrees) {

    }

    /**
     * Re-reads the "altimeter" preferences and applies theme, unit and calibration warning. It is
     * called from onCreate and again when a child screen reports a theme change, so unit and
     * warning changes also take effect through it.
     */
    public void init() {
        SharedPreferences pref = getSharedPreferences("altimeter", Context.MODE_PRIVATE);
        int saveTheme = pref.getInt("saveTheme", Define.THEME_DEFAULT);
        // A saved theme matching none of the cases leaves the background unchanged.
        switch (saveTheme){
            case Define.THEME1:
                rlMain.setBackgroundResource(R.color.theme1);
                break;
            case Define.THEME2:
                rlMain.setBackgroundResource(R.color.theme2);
                break;
            case Define.THEME3:
                rlMain.setBackgroundResource(R.color.theme3);
                break;
            case Define.THEME4:
                rlMain.setBackgroundResource(R.color.theme4);
                break;
            case Define.THEME5:
                rlMain.setBackgroundResource(R.color.theme5);
                break;
            case Define.THEME6:
                rlMain.setBackgroundResource(R.color.theme6);
                break;
            case Define.THEME7:
                rlMain.setBackgroundResource(R.color.theme7);
                break;
            case Define.THEME8:
                rlMain.setBackgroundResource(R.color.theme8);
                break;
            case Define.THEME9:
                rlMain.setBackgroundResource(R.color.theme9);
                break;
            case Define.THEME10:
                rlMain.setBackgroundResource(R.color.theme10);
                break;
        }

        // A saved value that is neither meters nor feet leaves unit and both texts unchanged.
        int savedUnit = pref.getInt("unit", Define.UNIT_METER);
        if(savedUnit == Define.UNIT_METER) {
            unit = Define.UNIT_METER;
            // altitude and distance are in meters and printed as plain doubles, "0.0m" before any
            // GGA. Redrawing them here switches the display to the new unit without waiting for
            // the next sentence.
            txvAltitude.setText(altitude + "m");
            txvDistance.setText("(+" + distance + "m)");
            Log.i("sinwhod", "미터");
        } else if(savedUnit == Define.UNIT_FEET) {
            unit = Define.UNIT_FEET;
            txvAltitude.setText(convertMetersToFeet(altitude) + "ft");
            txvDistance.setText("(+" + convertMetersToFeet(distance) + "ft)");
            Log.i("sinwhod", "피트");
        }

        // Defaults to high accuracy, so with nothing saved the warning is hidden.
        int calibrate = pref.getInt("calibrate", Define.SENSOR_ACCURACY_HIGH);
        switch (calibrate){
            case Define.SENSOR_ACCURACY_UNRELIABLE:
                imgbSignalWarning.setVisibility(View.VISIBLE);
                break;
            case Define.SENSOR_ACCURACY_LOW:
                imgbSignalWarning.setVisibility(View.VISIBLE);
                break;
            case Define.SENSOR_ACCURACY_MEDIUM:
                imgbSignalWarning.setVisibility(View.GONE);
                break;
            case Define.SENSOR_ACCURACY_HIGH:
                imgbSignalWarning.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * For example, 100 m becomes 328.084, shown as "328.1", with one decimal in the default locale.
     */
    private String convertMetersToFeet(double meters) {
        // DecimalFormat rounds half-even by default, and the "0.0" pattern always keeps one
        // decimal place, e.g. 0 becomes "0.0".
        DecimalFormat df = new DecimalFormat("0.0");
        double value = meters * 3.28084;
        return df.format(value);
    }

    /**
     * Converts with the same factor and rounds to one decimal by formatting and parsing back: 10
     * ft is 3.048 m, formatted as "3.0", returned as 3.0.
     */
    private double convertFeetToMeters(double feet) {
        DecimalFormat df = new DecimalFormat("0.0");
        double value = feet / 3.28084;
        return Double.valueOf(df.format(value).trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, for example one closed with back, changes nothing.
        if(resultCode != RESULT_OK) { return; }
        if(requestCode == Define.REQUEST_SETTING) {
            // Only SETTING_THEME_CHANGED acts, and it re-runs init, so theme, unit and calibration
            // warning are re-read together.
            int result = data.getIntExtra("result", 11);
            if(result == Define.SETTING_THEME_CHANGED) {
                init();
            }
        }
    }

    /**
     * Writes to the same "altimeter" file that init reads, so values under "saveTheme", "unit" or
     * "calibrate" show on the next init.
     */
    public void saveSharedPreferences(String key, int value) {
        SharedPreferences pref = getSharedPreferences("altimeter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    /**
     * Needs mAdView to have its ad unit id and to be attached, which onCreate does before calling
     * this.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner API takes a width in dp, so pixels are divided by density: 1080 px
        // at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depending on the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
