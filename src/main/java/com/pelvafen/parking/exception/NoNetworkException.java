/*
 * Signals that no connection is available; the message constructor leaves the error code null.
 */
package com.pelvafen.parking.exception;

public class NoNetworkException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public NoNetworkException() {
        super();
    }

    public NoNetworkException(String detailMessage) {
        super(null, detailMessage);
    }
}
