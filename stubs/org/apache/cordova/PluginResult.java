// Stand-in for Cordova's plugin result: a status, an optional message, and whether the page's
// callback stays registered for later results.
package org.apache.cordova;

public class PluginResult {

    public enum Status {
        OK,
        ERROR,
        INVALID_ACTION,
        IO_EXCEPTION
    }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    /** The ordinal of the Status. */
    public int getStatus() {
        return status.ordinal();
    }

    public String getMessage() {
        return message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
