/*
 * Callback contract that delivers a received OTP string or reports a timeout.
 */
package com.obvivia.vehicledunia.util.interfaces;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);

    void onOtpTimeout();
}
