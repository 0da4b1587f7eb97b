/*
 * Robolectric test that each PPSProgressDialog keeps its own message view: text set on one dialog
 * must not reach another dialog built from the same layout name, and setMessage must return the
 * dialog itself so calls can be chained.
 */
package com.ixlero.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPSProgressDialogTest {

    @Test
    public void aDialogWritesItsOwnMessageNotTheLastCreatedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PPSProgressDialog first = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
        // The second dialog is created after the first, so the first one's setMessage must still
        // land in its own view and not in this newer one.
        PPSProgressDialog second = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
        assertSame(first, first.setMessage("正在登录…"));
        int id = PPSResourcesUtil.getViewID(activity, "pps_id_tv_loadingmsg");
        assertEquals("正在登录…", ((TextView) first.findViewById(id)).getText().toString());
        // The untouched second dialog must keep its initial loading text.
        assertEquals("正在加载…", ((TextView) second.findViewById(id)).getText().toString());
    }
}
