/*
 * Callbacks for a task: the result on success, the sender and its TaskException on failure, and
 * progress as a total and a current size.
 */
package com.mirovio.lib.task;

public interface TaskListener {

    interface TaskFinishedListener<T> {
        void onTaskFinished(T result);
    }

    interface TaskFailedListener<T> {
        void onTaskFailed(T sender, TaskException e);
    }

    interface TaskProgressUpdatedListener {
        void onTaskProgressUpdated(int totalSize, int currentSize);
    }
}
