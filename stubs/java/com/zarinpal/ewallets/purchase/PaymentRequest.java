package com.zarinpal.ewallets.purchase;

/**
 * Part of the ZarinPal stand-in: what a payment asks of the gateway, and the authority the gateway
 * gave it.
 */
public class PaymentRequest {
    String merchantID;
    long amount;
    boolean zarinGate;
    String description;
    String callbackURL;
    String mobile;
    String email;
    String authority;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void isZarinGateEnable(boolean zarinGate) {
        this.zarinGate = zarinGate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "PaymentRequest{merchantID=" + merchantID + ", amount=" + amount + ", zarinGate=" + zarinGate
                + ", description=" + description + ", callbackURL=" + callbackURL + ", mobile=" + mobile
                + ", email=" + email + ", authority=" + authority + "}";
    }
}
