/*
 * Turns a numeric version-check status into flags and a localized message: 0 means current, 1
 * outdated, 2 unsupported and 3 a check error, and each non-zero code loads its text from string
 * resources. hasError is true for codes 1 to 3, and shouldQuit only for 2.
 */
package com.priroria.framework.models;

import android.content.Context;

import com.priroria.budlepsi.R;

public class ApplicationVersion {
    private static final int OK = 0;
    private static final int OLD = 1;
    private static final int UNSUPPORTED = 2;
    private static final int ERROR = 3;
    private String error = null;
    private int status;

    public ApplicationVersion(Context context, int status) {
        this.status = status;

        // A code outside 0 to 3 matches no case, leaving error null and hasError false.
        switch (status) {
            case OK:
                break;
            case OLD:
                error = context.getString(R.string.old_application);
                break;
            case UNSUPPORTED:
                error = context.getString(R.string.old_application_close);
                break;
            case ERROR:
                error = context.getString(R.string.old_application_error);
                break;
        }
    }

    public boolean hasError() {
        return status == OLD || status == UNSUPPORTED || status == ERROR;
    }

    public String getError() {
        return error;
    }

    public boolean shouldQuit() {
        return status == UNSUPPORTED;
    }
}
