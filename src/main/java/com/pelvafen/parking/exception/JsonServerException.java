/*
 * ServerException subtype adding no state, created only through its default constructor.
 */
package com.pelvafen.parking.exception;

public class JsonServerException extends ServerException {

    private static final long serialVersionUID = 1L;

}
