// Stand-in for com.paulm.jsignal.SignalException (the library is not served): thrown by Signal when a
// listener method cannot be bound by name, or when a bound method fails during dispatch.
package com.paulm.jsignal;

public class SignalException extends Exception {

    public SignalException(String message) {
        super(message);
    }

    public SignalException(String message, Throwable cause) {
        super(message, cause);
    }
}
