// Stand-in for the Facebook SDK's error.
package com.facebook;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
