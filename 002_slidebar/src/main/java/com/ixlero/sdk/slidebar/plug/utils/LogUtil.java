/*
 * A logging facade in which every method has an empty body, so each call discards its message.
 */
package com.ixlero.sdk.slidebar.plug.utils;

public class LogUtil {

    private static final String LOG_KEY = "Slidebar";

    public final static boolean DEBUG_MODE = false;

    public static void v(String msg) {
    }

    public static void d(String msg) {
    }

    public static void i(String msg) {
    }

    public static void w(String msg) {
    }

    public static void e(String msg) {
    }
}
