/*
 * Declares the Android Service lifecycle callbacks, from creation through binding and start
 * commands to memory trimming, task removal and destruction, as an interface, plus an attach
 * method taking a running Service, a DLPluginPackage and a Bundle. The deprecation suppression
 * covers onStart, which Service itself deprecates.
 */
package com.ixlero.sdk.slidebar.pluginterface;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import com.ixlero.sdk.slidebar.plug.internal.DLPluginPackage;

@SuppressWarnings("deprecation")
public interface DLPluginService {

    @SuppressWarnings("unused")
    public void attach(Service remoteService, DLPluginPackage pluginPackage, Bundle where);

    public void onCreate();

    public void onStart(Intent intent, int startId);

    public int onStartCommand(Intent intent, int flags, int startId);

    public void onDestroy();

    public void onConfigurationChanged(Configuration newConfig);

    public void onLowMemory();

    public void onTrimMemory(int level);

    public IBinder onBind(Intent intent);

    public boolean onUnbind(Intent intent);

    public void onRebind(Intent intent);

    public void onTaskRemoved(Intent rootIntent);
}
