package com.ixlero.sdk.slidebar.pluginterface;

import android.app.Activity;

import com.ixlero.sdk.slidebar.plug.internal.DLPluginPackage;

/**
 * A plugin activity: the host's proxy activity attaches itself and the plugin's package to it.
 */
public interface DLPluginActivity {

    /**
     * Receives the proxy activity and the plugin package it serves.
     */
    public void attach(Activity proxyActivity, DLPluginPackage pluginPackage);
}
