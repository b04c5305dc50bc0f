/*
 * Callback taking a mode; CompassAssistant passes Define accuracy codes to onPositiveClicked.
 */
package com.brisatec.altimeter;

public interface EventListener {
    void onPositiveClicked   (int mode);
    void onNegativeClicked ();
}
