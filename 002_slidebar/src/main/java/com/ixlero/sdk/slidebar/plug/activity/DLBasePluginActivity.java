/*
 * Base class for plugin activities that can run either as an ordinary Activity or inside a proxy
 * activity supplied by the host. mFrom picks the mode: attach stores the proxy for hosted use,
 * while onCreate with mFrom 0 makes the instance its own proxy. Each overridden method then
 * branches on mFrom. In direct mode it calls the Activity superclass; when hosted it forwards
 * window, view and context calls to the proxy, skips lifecycle work, or returns a fixed value. The
 * field that points at the activity to draw on once either mode is set up.
 */
package com.ixlero.sdk.slidebar.plug.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixlero.sdk.slidebar.plug.internal.DLPluginPackage;
import com.ixlero.sdk.slidebar.pluginterface.DLPluginActivity;

public class DLBasePluginActivity extends Activity implements DLPluginActivity {
    private static final String TAG = "DLBasePluginActivity";

    // 0: started directly, otherwise hosted by a proxy activity
    protected int mFrom = 0;
    /**
     * Package of the plugin this activity belongs to. getPackageName returns its packageName in
     * hosted mode, so attach must set it before then.
     */
    protected DLPluginPackage mPluginPackage;
    /**
     * The activity to use for UI and context calls: the proxy after attach, or this activity
     * itself after a direct onCreate.
     */
    protected Activity that;
    protected Activity mProxyActivity;

    /**
     * Called by the proxy to switch this instance into hosted mode. It must run before any
     * forwarding method, because mProxyActivity stays null until then.
     */
    @Override
    public void attach(Activity proxyActivity, DLPluginPackage pluginPackage) {
        Log.d(TAG, "attach: proxyActivity= " + proxyActivity);
        mProxyActivity = proxyActivity;
        that = mProxyActivity;
        mPluginPackage = pluginPackage;
    }

    /**
     * mFrom is replaced only when savedInstanceState is present, by reading extra.from with a
     * default of 0; with no bundle the field keeps its current value. Only in direct mode does
     * this method call super.onCreate and point mProxyActivity and that at itself.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mFrom = savedInstanceState.getInt("extra.from", 0);
        }

        if (mFrom == 0) {
            super.onCreate(savedInstanceState);
            mProxyActivity = this;
            that = mProxyActivity;
        }

        Log.d(TAG, "onCreate: from= " + (mFrom == 0 ? "DLConstants.FROM_INTERNAL" : "FROM_EXTERNAL"));
    }

    /**
     * The view and window methods below follow one rule: with mFrom 0 the call goes to the
     * Activity superclass, otherwise it is forwarded to mProxyActivity. For example,
     * setContentView(layoutResID) with mFrom 1 fills the proxy's window.
     */
    public void setContentView(View view) {
        if (mFrom == 0) {
            super.setContentView(view);
        } else {
            mProxyActivity.setContentView(view);
        }
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mFrom == 0) {
            super.setContentView(view, params);
        } else {
            mProxyActivity.setContentView(view, params);
        }
    }

    public void setContentView(int layoutResID) {
        if (mFrom == 0) {
            super.setContentView(layoutResID);
        } else {
            mProxyActivity.setContentView(layoutResID);
        }
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (mFrom == 0) {
            super.addContentView(view, params);
        } else {
            mProxyActivity.addContentView(view, params);
        }
    }

    public View findViewById(int id) {
        if (mFrom == 0) {
            return super.findViewById(id);
        } else {
            return mProxyActivity.findViewById(id);
        }
    }

    public Intent getIntent() {
        if (mFrom == 0) {
            return super.getIntent();
        } else {
            return mProxyActivity.getIntent();
        }
    }

    /**
     * In hosted mode the class loader and resources come from the proxy, so the plugin sees
     * whatever loader and resources the proxy supplies.
     */
    public ClassLoader getClassLoader() {
        if (mFrom == 0) {
            return super.getClassLoader();
        } else {
            return mProxyActivity.getClassLoader();
        }
    }

    public Resources getResources() {
        if (mFrom == 0) {
            return super.getResources();
        } else {
            return mProxyActivity.getResources();
        }
    }

    /**
     * Unlike the other methods, hosted mode does not ask the proxy here; it returns the plugin's
     * package name from mPluginPackage.
     */
    public String getPackageName() {
        if (mFrom == 0) {
            return super.getPackageName();
        } else {
            // it's the plugin's package name.
            return mPluginPackage.packageName;
        }
    }

    public LayoutInflater getLayoutInflater() {
        if (mFrom == 0) {
            return super.getLayoutInflater();
        } else {
            return mProxyActivity.getLayoutInflater();
        }
    }

    public MenuInflater getMenuInflater() {
        if (mFrom == 0) {
            return super.getMenuInflater();
        } else {
            return mProxyActivity.getMenuInflater();
        }
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (mFrom == 0) {
            return super.getSharedPreferences(name, mode);
        } else {
            return mProxyActivity.getSharedPreferences(name, mode);
        }
    }

    public Context getApplicationContext() {
        if (mFrom == 0) {
            return super.getApplicationContext();
        } else {
            return mProxyActivity.getApplicationContext();
        }
    }

    public WindowManager getWindowManager() {
        if (mFrom == 0) {
            return super.getWindowManager();
        } else {
            return mProxyActivity.getWindowManager();
        }
    }

    public Window getWindow() {
        if (mFrom == 0) {
            return super.getWindow();
        } else {
            return mProxyActivity.getWindow();
        }
    }

    public Object getSystemService(String name) {
        if (mFrom == 0) {
            return super.getSystemService(name);
        } else {
            return mProxyActivity.getSystemService(name);
        }
    }

    /**
     * In hosted mode this closes the proxy, which is the activity actually on screen.
     */
    public void finish() {
        if (mFrom == 0) {
            super.finish();
        } else {
            mProxyActivity.finish();
        }
    }

    /**
     * The callbacks from here through onDestroy reach the superclass only in direct mode. When
     * hosted, they do nothing, because onCreate skipped super.onCreate for this instance.
     */
    public void onBackPressed() {
        if (mFrom == 0) {
            super.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFrom == 0) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        if (mFrom == 0) {
            super.onStart();
        }
    }

    public void onRestart() {
        if (mFrom == 0) {
            super.onRestart();
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mFrom == 0) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mFrom == 0) {
            super.onSaveInstanceState(outState);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mFrom == 0) {
            super.onNewIntent(intent);
        }
    }

    public void onResume() {
        if (mFrom == 0) {
            super.onResume();
        }
    }

    public void onPause() {
        if (mFrom == 0) {
            super.onPause();
        }
    }

    public void onStop() {
        if (mFrom == 0) {
            super.onStop();
        }
    }

    public void onDestroy() {
        if (mFrom == 0) {
            super.onDestroy();
        }
    }

    /**
     * When hosted, touch and key-up events report that they were not handled, by returning false,
     * without calling the superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mFrom == 0) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mFrom == 0) {
            return super.onKeyUp(keyCode, event);
        } else {
            return false;
        }
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (mFrom == 0) {
            super.onWindowAttributesChanged(params);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (mFrom == 0) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * In hosted mode, onCreateOptionsMenu returns true and onOptionsItemSelected returns false,
     * without touching the superclass.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mFrom == 0) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return true;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (mFrom == 0) {
            return super.onOptionsItemSelected(item);
        } else {
            return false;
        }
    }
}
