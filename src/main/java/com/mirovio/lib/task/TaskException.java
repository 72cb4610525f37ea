/*
 * A checked failure that carries a numeric error code along with its message.
 */
package com.mirovio.lib.task;

public class TaskException extends Exception {
    private final int mErrorCode;

    public TaskException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
