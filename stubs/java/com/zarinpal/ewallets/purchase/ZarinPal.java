package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Stand-in for the ZarinPal payment SDK. A payment gateway is a billing service, so this one takes
 * no money and answers unpaid: startPayment gives the request an authority and returns at once to
 * its callback URL with the status NOK, as the gateway does when a buyer does not pay, and
 * verificationPayment finds that return unpaid. Only a test's own call to setPaid(true) makes the
 * return say OK, which verificationPayment then accepts for the request it started.
 */
public class ZarinPal {
    private static boolean paid;
    private static long payments;
    private static PaymentRequest started = new PaymentRequest();

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        ZarinPal.paid = paid;
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        request.authority = String.format(Locale.US, "A%035d", ++payments);
        started = request;
        Uri back = Uri.parse(request.callbackURL).buildUpon()
                .appendQueryParameter("Authority", request.authority)
                .appendQueryParameter("Status", paid ? "OK" : "NOK")
                .build();
        listener.onCallbackResultPaymentRequest(100, request.authority, back, new Intent(Intent.ACTION_VIEW, back));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        boolean ok = uri != null && "OK".equals(uri.getQueryParameter("Status"))
                && uri.getQueryParameter("Authority") != null && uri.getQueryParameter("Authority").equals(started.authority);
        // The refID is the payment count read back from the authority, 7 for the seventh payment,
        // where the real gateway issues its own reference.
        listener.onCallbackResultVerificationPayment(ok, ok ? started.authority.replaceFirst("^A0*", "") : null, started);
    }
}
