/*
 * Server-side network failure that adds nothing to NetworkException: each constructor forwards its
 * arguments unchanged, so error code and message handling are exactly those of the parent.
 */
package com.pelvafen.parking.exception;

public class ServerException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public ServerException() {
        super();
    }

    public ServerException(Exception exception) {
        super(exception);
    }

    public ServerException(String errorCode) {
        super(errorCode);
    }

    public ServerException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }

    public ServerException(String errorCode, Exception exception) {
        super(errorCode, exception);
    }

}
