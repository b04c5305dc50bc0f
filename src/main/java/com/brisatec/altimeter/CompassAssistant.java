/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees, corrected by
 * magnetic declination when a location is given, and pushes raw and averaged headings to
 * registered listeners. start registers for both sensors, and each event stores the latest vector
 * for its sensor. Once both have reported, a rotation matrix and orientation give the azimuth,
 * which is kept on the same side as the previous heading, fed to the averaging list and sent
 * negated to listeners. Magnetometer accuracy changes are saved under "calibrate" in shared
 * preferences and forwarded to the EventListener. stop unregisters and resets all heading state,
 * so the next start begins fresh.
 */
package com.brisatec.altimeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompassAssistant
    implements SensorEventListener
{

    private Context context;

    /**
     * Latest raw vectors, one per sensor; stop replaces them so stale readings never mix into the
     * next session.
     */
    private float lastAccelerometer[] = new float[3];
    private float lastMagnetometer[] = new float[3];

    /**
     * Gate the orientation step until each sensor has reported at least once since construction or
     * the last stop.
     */
    private boolean lastAccelerometerSet = false;
    private boolean lastMagnetometerSet = false;
    private MovingAverageList moovingAverageList;

    /**
     * Output buffers reused for getRotationMatrix and getOrientation; every event overwrites them.
     */
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];

    private SensorManager sensorManager;

    /**
     * Not bounded to -180..180, because cleanDegrees may shift it by whole turns; it is also the
     * reference the next reading is compared against.
     */
    private float currentDegree = 0.0f;
    private float currentSmoothedDegree = 0.0f;
    /**
     * Starts unreliable, so calibrationRequired reports true until the magnetometer sends an
     * accuracy.
     */
    private int currentAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;

    private List<CompassAssistantListener> listeners;

    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Stays 0 when no location is given, so headings are then relative to magnetic north.
     */
    private float declination = 0f;
    ArrayList<Float> temp;
    int index = 0;
    /**
     * onAccuracyChanged calls this without a null check, so it must be set before the magnetometer
     * reports accuracy.
     */
    EventListener eventListener;



    public void setDataEventListener( EventListener listener ) {
        this.eventListener = listener;
    }


    /**
     * Sensors are only looked up here; nothing is delivered until start registers them.
     */
    public CompassAssistant( Context context, Location location, EventListener listener )
    {
        this.context = context;
        listeners = new ArrayList<CompassAssistantListener>();
        moovingAverageList = new MovingAverageList( Define.AVERAGE_NUMBER );
        eventListener = listener;
        Log.i("sinwhod", "CompassAssistant");


        if ( location != null )
        {
            // Latitude and longitude are in degrees, altitude in meters and time in milliseconds,
            // so the declination matches this place at construction time.
            GeomagneticField field =
                    new GeomagneticField(
                            (float) location.getLatitude(),
                            (float) location.getLongitude(),
                            (float) location.getAltitude(),
                            new Date().getTime() );
            declination = field.getDeclination();
        }
        sensorManager = (SensorManager) context.getSystemService( android.content.Context.SENSOR_SERVICE );
        accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
        magnetometer = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
        temp = new ArrayList<>();
    }

    /**
     * Passes a null location, so declination stays 0.
     */
    public CompassAssistant( Context context, EventListener callback ) {
        this(context,null, callback);
    }

    public void addListener( CompassAssistantListener toAdd )
    {
        listeners.add( toAdd );
    }

    public void removeListener( CompassAssistantListener toRemove )
    {
        listeners.remove( toRemove );
    }

    public void start()
    {
        // Both sensors must be registered, since a heading is only computed once both have
        // delivered data.
        sensorManager.registerListener( this, accelerometer, SensorManager.SENSOR_DELAY_UI );
        sensorManager.registerListener( this, magnetometer, SensorManager.SENSOR_DELAY_UI );
        for ( CompassAssistantListener cal : listeners )
        {
            cal.onCompassStarted();
        }
    }

    public void stop()
    {
        sensorManager.unregisterListener( this, accelerometer );
        sensorManager.unregisterListener( this, magnetometer );

        lastAccelerometer = new float[3];
        lastMagnetometer = new float[3];

        lastAccelerometerSet = false;
        lastMagnetometerSet = false;

        currentAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;
        currentDegree = 0.0f;
        currentSmoothedDegree = 0.0f;
        // A fresh list keeps headings from the previous session out of the average.
        moovingAverageList = new MovingAverageList( Define.AVERAGE_NUMBER );

        for ( CompassAssistantListener cal : listeners )
        {
            cal.onCompassStopped();
        }
    }

    public boolean calibrationRequired()
    {
        // Only SENSOR_STATUS_ACCURACY_HIGH exceeds the medium threshold, so for example accuracy
        // medium gives true and high gives false.
        return calibrationRequired( SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM );
    }

    public boolean calibrationRequired( int minimum )
    {
        return ( currentAccuracy <= minimum );
    }



    @Override
    public void onSensorChanged( SensorEvent event )
    {
        // Matched by reference against the two default sensors found in the constructor.
        if ( event.sensor == accelerometer )
        {
            System.arraycopy( event.values, 0, lastAccelerometer, 0, event.values.length );
            lastAccelerometerSet = true;
        }
        else if ( event.sensor == magnetometer )
        {
            System.arraycopy( event.values, 0, lastMagnetometer, 0, event.values.length );
            lastMagnetometerSet = true;
        }

        if ( lastAccelerometerSet && lastMagnetometerSet )
        {
            // The inclination matrix is not needed, so null is passed.
            SensorManager.getRotationMatrix( rotationMatrix, null, lastAccelerometer, lastMagnetometer );
            SensorManager.getOrientation( rotationMatrix, orientation );
            // Index 0 of the orientation is the azimuth in radians, from -π to π.
            float azimuthInRadians = orientation[ 0 ];
            // Adding declination shifts magnetic to true north; an azimuth of 10 degrees with
            // declination 3 gives 13.
            float azimuthInDegrees = (float) Math.toDegrees( azimuthInRadians ) + declination;

            currentDegree = cleanDegrees( azimuthInDegrees );

            // The unwrapped value is averaged, so readings near the 0/360 boundary don't cancel
            // out.
            currentSmoothedDegree = moovingAverageList.addAndGetAverage( currentDegree );
            informListenersAboutNewDegree( currentDegree );
            informListenersAboutNewSmoothedDegree( currentSmoothedDegree );


        }
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {
        // Accuracy changes from the accelerometer are ignored.
        if ( sensor == magnetometer )
        {
            // Stored as the raw SensorManager value; statuses outside the four cases are stored
            // but neither saved nor forwarded.
            currentAccuracy = accuracy;

            // Map the sensor status to the app's own accuracy codes, store it and report it
            switch ( accuracy )
            {
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_UNRELIABLE );
                    eventListener.onPositiveClicked(Define.SENSOR_ACCURACY_UNRELIABLE);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_LOW);
                    eventListener.onPositiveClicked(Define.SENSOR_ACCURACY_LOW);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_MEDIUM);
                    eventListener.onPositiveClicked(Define.SENSOR_ACCURACY_MEDIUM);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    saveSharedPreferences("calibrate", Define.SENSOR_ACCURACY_HIGH);
                    eventListener.onPositiveClicked(Define.SENSOR_ACCURACY_HIGH);
                    break;

            }

            Log.i( "sinwhod", "onAccuracyChanged = " + accuracy );


        }




    }


    // Keeps the new value on the same side as the current one so averaging doesn't jump across the 0/360 boundary
    private float cleanDegrees( float azimuthInDegrees )
    {
        // For example, with currentDegree 170 and a new reading of -175, the gap is 345, so the
        // reading becomes 185. Each further turn the same way adds another 360, so the result can
        // leave the -180 to 180 range by any number of turns.
        while ( Math.abs( currentDegree - azimuthInDegrees ) > 180.0f )
        {
            azimuthInDegrees += currentDegree > azimuthInDegrees ? 360 : -360;
        }
        return azimuthInDegrees;
    }


    /**
     * Listeners receive the negated heading, so a heading of 30 arrives as -30.
     */
    private void informListenersAboutNewDegree( float newDegree )
    {
        for ( CompassAssistantListener cal : listeners )
        {
            cal.onNewDegreesToNorth( -newDegree );
        }
    }

    private void informListenersAboutNewSmoothedDegree( float smoothedDegree )
    {
        for ( CompassAssistantListener cal : listeners )
        {
            cal.onNewSmoothedDegreesToNorth( -smoothedDegree );
        }
    }

    /**
     * used to get the angle between the current devices north direction and a given position. You can use the result from this
     * method to rotate any arrow alongside your MapView icon to point to your target position, similar to an compass.
     *
     * @param myLat          - latitude of the current device location
     * @param myLon          - longitude of the current device location
     * @param destinationLat - latitude of the destination position
     * @param destinationLon - longitude of the destination position
     * @return float - the degree to the given position
     */
    public float getBearingBetweenLocations( double myLat, double myLon, double destinationLat, double destinationLon )
    {
        return getBearingBetweenLocations( myLat, myLon, destinationLat, destinationLon, true );
    }


    /**
     * Returns the initial bearing to the destination measured from north, minus the current
     * heading, without wrapping the sum into any range.
     */
    public float getBearingBetweenLocations( double myLat, double myLon, double destinationLat, double destinationLon, boolean useSmoothedDegree )
    {
        // Math.sin and Math.cos take radians, so the four coordinates in degrees are converted.
        myLat = Math.toRadians( myLat );
        myLon = Math.toRadians( myLon );
        destinationLat = Math.toRadians( destinationLat );
        destinationLon = Math.toRadians( destinationLon );
        // East-west component of the direction to the destination.
        double x = Math.cos( destinationLat ) * Math.sin( destinationLon - myLon );
        // North-south component; for example, from 0,0 to 0,1 x is positive and y is 0, so atan2
        // gives 90 degrees.
        double y = Math.cos( myLat ) * Math.sin( destinationLat ) - Math.sin( myLat ) * Math.cos( destinationLat ) * Math.cos( myLon - destinationLon );
        // With that 90 degrees and a heading of 30, the result is 60; the smoothed or raw heading
        // is chosen by the flag.
        return -( useSmoothedDegree ? currentSmoothedDegree : currentDegree ) + (float) Math.toDegrees( Math.atan2( x, y ) );
    }

    /**
     * All heading callbacks receive negated headings in degrees, and start and stop notify
     * listeners after the sensor registration change.
     */
    public interface CompassAssistantListener
    {
        void onNewDegreesToNorth( float degree );

        void onNewSmoothedDegreesToNorth( float degree );

        void onCompassStarted();

        void onCompassStopped();
    }

    public void saveSharedPreferences (String key, int data) {
        SharedPreferences spf = context.getSharedPreferences(Define.DBNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, data);
        // commit writes synchronously before returning, so the value is stored by the time the
        // EventListener is called.
        editor.commit();
        Log.i("sinwhod", "key = " + key +", data = " + data);

    }
}
