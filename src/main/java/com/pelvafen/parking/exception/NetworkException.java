/*
 * Network-failure exception that can carry an error code beside its message or cause; the code
 * stays null unless a constructor taking errorCode sets it, and getErrorCode returns it as stored.
 */
package com.pelvafen.parking.exception;

public class NetworkException extends IException {

    private static final long serialVersionUID = 1L;

    protected String errCode = null;

    public NetworkException(){}

    public NetworkException(Exception exception) {
        super(exception);
    }

    public NetworkException(String errorCode) {
        this.errCode = errorCode;
    }

    public NetworkException(String errorCode, Exception exception) {
        super(errorCode, exception);
        this.errCode = errorCode;
    }

    public NetworkException(String errorCode, String errMsg) {
        super(errMsg);
        this.errCode = errorCode;
    }

    public String getErrorCode() {
        return this.errCode;
    }

}
