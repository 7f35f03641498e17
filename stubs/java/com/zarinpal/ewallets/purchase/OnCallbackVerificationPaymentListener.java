package com.zarinpal.ewallets.purchase;

/**
 * Part of the ZarinPal stand-in: hears whether a returned payment was paid, and its reference.
 */
public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean status, String refID, PaymentRequest paymentRequest);
}
