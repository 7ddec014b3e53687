/*
 * Checked exception for failed API requests; two public flags let a handler tell an unknown host
 * or a timeout apart from other failures.
 */
package ru.synovia.api;

public class RequestException extends Exception {

    public boolean isUnknownHostException;
    public boolean isTimeoutException;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, boolean isUnknownHostException, boolean isTimeoutException) {
        super(message);
        this.isUnknownHostException = isUnknownHostException;
        this.isTimeoutException = isTimeoutException;
    }

}
