/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the value that an ad earned, in micros of its currency.
 */
package com.google.android.gms.ads;

public class AdValue {
    /** The SDK's number for a value that is an estimate. */
    public static final int PRECISION_ESTIMATED = 1;

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
