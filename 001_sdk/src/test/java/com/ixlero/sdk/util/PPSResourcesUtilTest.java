package com.ixlero.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPSResourcesUtilTest {

    @Test
    public void stringIsFoundByName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("PPS游戏", PPSResourcesUtil.getStringFormResouse(app, "app_name"));
    }
}
