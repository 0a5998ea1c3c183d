/*
 * Stand-in for Google's User Messaging Platform, whose consent form comes from Google's servers
 * and is not rebuilt here: the parameters of a consent-info update.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
