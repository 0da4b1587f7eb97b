package com.ixlero.sdk;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The device's text messaging for the tests and the example (Robolectric's SDK 35 has no SMS service to split a
 * message; robolectric.properties installs it): a text is sent in parts of at most 70 characters, and what is sent is recorded as Robolectric does.
 */
@Implements(SmsManager.class)
public class DeviceSms extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        // Splits every 70 characters, whatever the encoding. Empty text gives an empty list; 140
        // characters give two parts, 141 give three.
        for (int start = 0; start < text.length(); start += 70) {
            parts.add(text.substring(start, Math.min(text.length(), start + 70)));
        }
        return parts;
    }
}
