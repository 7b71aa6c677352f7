package com.dalvavo.flycar.android.volley;

/**
 * Thrown when no connection could be made. The Throwable form keeps the underlying cause.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
