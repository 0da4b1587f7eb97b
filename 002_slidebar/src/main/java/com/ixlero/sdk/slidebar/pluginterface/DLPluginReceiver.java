/*
 * Mirrors the two BroadcastReceiver methods, onReceive and peekService, as an interface.
 */
package com.ixlero.sdk.slidebar.pluginterface;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public interface DLPluginReceiver {

    public void onReceive(Context context, Intent intent);
    
    public IBinder peekService(Context myContext, Intent service);
}
