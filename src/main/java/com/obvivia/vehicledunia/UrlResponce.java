package com.obvivia.vehicledunia;

/**
 * Callback of CheckIsUpdateReady: receives the version name published on the store page.
 */
public interface UrlResponce {
    void onReceived(String result);
}
