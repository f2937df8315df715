package com.garderio.printengine.printerservices;

/**
 * Receives the host activity's lifecycle calls.
 */
public interface IActivityLifetimeEventHandler {
    void onPause();
    void onResume();
    void onDestroy();
}
