package com.dalvavo.flycar.android.volley;

/**
 * One constructor hands the server's NetworkResponse to VolleyError; the no-argument form carries
 * none.
 */
public class ServerError extends VolleyError {

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }

}
