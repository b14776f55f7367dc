/*
 * Keeps the settings only so toString can show them in AppLog's init log line.
 */
package com.bytedance.applog;

/**
 * Stand-in for AppLog's settings: it keeps what YADManager sets, for the log line of init.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private boolean enablePlay;
    private int uriConfig;
    private ILogger logger;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return appId + " " + channel + " play=" + enablePlay + " uri=" + uriConfig + " ab=" + abEnable
                + " autoStart=" + autoStart + " logger=" + (logger != null);
    }
}
