package com.mirovio.lib.task;

import com.lzy.okgo.OkGo;
import com.mirovio.skeleton.request.AbstractApiTask;

/**
 * Runs api tasks under one tag, so that cancelAll stops those still pending.
 */
public class TaskManager {

    public static void runImmediately(AbstractApiTask<?> task) {
        task.doRequest(TaskManager.class);
    }

    public static void cancelAll() {
        OkGo.getInstance().cancelTag(TaskManager.class);
    }
}
