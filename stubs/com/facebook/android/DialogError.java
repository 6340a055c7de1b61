/*
 * Stand-in for the Facebook Android SDK's DialogError, which is not served: a failure of the
 * sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
