/*
 * Callback run when a skin load ends, whether it succeeded or failed.
 */
package com.velrivex.common.updateskin;

public interface ISkinUpdate {
    void onUpdate();
}
