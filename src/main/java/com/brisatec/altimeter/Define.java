/*
 * Shared constants: request codes, theme codes, the preferences file name, unit codes, the
 * averaging window size and the accuracy codes that CompassAssistant saves and forwards.
 */
package com.brisatec.altimeter;

public class Define {
    static final int REQUEST_ADD = 100;
    static final int REQUEST_SETTING = 101;

    static final int SETTING_THEME_CHANGED = 201;


    /**
     * The default shares its value with THEME1.
     */
    static final int THEME_DEFAULT = 0xB;
    static final int THEME1 = 0xB;
    static final int THEME2 = 0xC;
    static final int THEME3 = 0xD;
    static final int THEME4 = 0xE;
    static final int THEME5 = 0xF;
    static final int THEME6 = 0x10;
    static final int THEME7 = 0x11;
    static final int THEME8 = 0x12;
    static final int THEME9 = 0x13;
    static final int THEME10 = 0x14;
    public static final String DBNAME = "altimeter";
    static final String SPF_NAME = "altimeter";

    /**
     * Passed as the size to each MovingAverageList that CompassAssistant creates.
     */
    static final int AVERAGE_NUMBER = 33;
    static final int UNIT_METER = 0x1F;
    static final int UNIT_FEET = 0x20;
    /**
     * The app's own accuracy codes, separate from SensorManager statuses, saved under "calibrate".
     */
    static final int SENSOR_ACCURACY_UNRELIABLE = 40;
    static final int SENSOR_ACCURACY_LOW = 41;
    static final int SENSOR_ACCURACY_MEDIUM = 42;
    static final int SENSOR_ACCURACY_HIGH = 43;


}
