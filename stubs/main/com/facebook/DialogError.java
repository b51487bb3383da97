// Stand-in for the Facebook SDK's dialog error.
package com.facebook;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
