package com.mirovio.skeleton.request;

import com.mirovio.lib.connectivity.http.HttpTaskConfig;
import com.welnora.beautify.request.OkHttpTask;

/**
 * An OkHttpTask that TaskManager can run. Subclasses set up in init(), which the constructor
 * calls.
 */
public abstract class AbstractApiTask<Result> extends OkHttpTask<Result> {
    /**
     * The HTTP method; OkHttpTask sends every request as POST.
     */
    protected String method;

    public AbstractApiTask(String url) {
        super(url);
        init();
    }

    public AbstractApiTask(String url, HttpTaskConfig config) {
        this(url);
    }

    public void init() {
    }
}
