/*
 * Stand-in for the Facebook Android SDK's FacebookError, which is not served: an error that the
 * Graph service reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
