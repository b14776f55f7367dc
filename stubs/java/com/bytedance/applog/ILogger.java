package com.bytedance.applog;

/**
 * Stand-in for AppLog's logger type.
 */
public interface ILogger {
    void log(String s, Throwable throwable);
}
