/*
 * Receives whether a remote config fetch succeeded.
 */
package com.jalnoren.plugin.remoteconfig;

public interface RemoteConfigCallback {
    void onResult(boolean isSuccess);
}
