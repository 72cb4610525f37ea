package com.mirovio.lib.connectivity.http;

/**
 * Per-request options of an api task; the app sets none.
 */
public class HttpTaskConfig {
}
