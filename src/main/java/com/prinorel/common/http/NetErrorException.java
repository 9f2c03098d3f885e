package com.prinorel.common.http;

/**
 * A failed request with its error code: 1 unknown host, 0 bad JSON, 6 timeout, 7 refused, -99 other.
 */
public class NetErrorException extends Exception {

    private final int code;

    public NetErrorException(String message, int code) {
        super(message);
        this.code = code;
    }

    public NetErrorException(Throwable cause, int code) {
        // Keeps the cause's message and the cause itself.
        super(cause.getMessage(), cause);
        this.code = code;
    }

    /**
     * The code is returned as text: -99 gives "-99".
     */
    public String getCode() {
        return String.valueOf(code);
    }
}
