/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: what the ad server answered, named by its response id.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
