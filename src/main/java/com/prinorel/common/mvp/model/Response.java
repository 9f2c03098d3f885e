package com.prinorel.common.mvp.model;

/**
 * The API's answer: a code ("200" on success), a message and the data.
 */
public class Response<T> {

    private String code;
    private String message;
    private T data;

    /**
     * The code is text, so compare it with "200" using equals, not as a number.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
