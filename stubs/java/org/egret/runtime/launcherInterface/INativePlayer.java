package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret engine's player type: only the interface that the page's calls reach.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
