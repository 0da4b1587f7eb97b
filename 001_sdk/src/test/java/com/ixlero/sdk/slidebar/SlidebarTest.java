/*
 * Checks the slide bar end to end. start logs a new account in on a game activity, calls
 * initSlideBar and opens the floating menu. The tests then click through the menu into
 * PPSGameSliderActivity and PPSGameSlidebarCommonActivity, covering gifts, forum, account rows,
 * messages and polling against PlatformServer. Robolectric only records the activities the SDK
 * starts, so each is built from the started intent with Robolectric.buildActivity. The fields game
 * and cookie are set by start and read by menu, bar and the forum check, while SlidebarGlobleData
 * and PPSGameappManager statics carry the gift list, captcha session and gift-dot flag between the
 * SDK and the assertions. Other tests drive the adapters, the message database, the line checks
 * and Utils.sign directly.
 */
package com.ixlero.sdk.slidebar;

import static com.ixlero.sdk.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans.Country;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.adapter.PPSGameCommonProblemsAdapter;
import com.ixlero.sdk.slidebar.adapter.SliderbarNewsAdapter;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import stub.PlatformServer;

/** The slide bar against the platform-server stand-in, from initSlideBar after a login, on a game's screen. */
@RunWith(RobolectricTestRunner.class)
public class SlidebarTest {

    /**
     * Set by start; menu and bar look up the floating menu on this activity's window.
     */
    private Activity game;
    /**
     * Auth cookie taken right after login; the forum URL must carry it.
     */
    private String cookie;

    @Test
    public void menuListsTheServersItemsWithTheGiftDotAndOpensTheSlideBar() throws Exception {
        start();
        // The menu names come from the server in its order, and the dot found by tag must be
        // visible after login.
        assertEquals(Arrays.asList("论坛", "礼包", "客服", "账号"), menuNames());
        View dot = menu().findViewWithTag("3redicon");
        assertEquals(View.VISIBLE, dot.getVisibility());

        // The fourth item opens PPSGameSliderActivity with index 3, the item's position.
        bar().getChildAt(3).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PPSGameSliderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("index", -1));

        // polling: a repeating alarm on the clock its trigger time is read from
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Polling uses ELAPSED_REALTIME, so its trigger time is compared with
        // SystemClock.elapsedRealtime, not wall time; a trigger that is already due passes.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime());
    }

    @Test
    public void tabsShowTheForumWithTheServersFidTheAccountRowsAndCustomerService() throws Exception {
        start();
        bar().getChildAt(3).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The slider is built from the intent the menu started, since Robolectric records that
        // intent but starts nothing.
        ActivityController<PPSGameSliderActivity> controller = Robolectric.buildActivity(PPSGameSliderActivity.class, intent).setup();
        Activity slider = controller.get();
        // The tab strip is the indicator's first child, and its fourth tab is labelled like the
        // fourth menu item.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(slider, "sildebar_ppsgame_home_indicator")).getChildAt(0);
        assertEquals("账号", ((TextView) tabs.getChildAt(3)).getText().toString());

        WebView forum = (WebView) view(slider, "ppsgame_slider_forum_webview");
        // The forum page loads only after the forum id is fetched, so it is awaited; it must carry
        // fid 52 and the login's auth cookie.
        waitFor(() -> shadowOf(forum).getLastLoadedUrl() != null);
        String url = shadowOf(forum).getLastLoadedUrl();
        assertTrue(url, url.contains("fid=52") && url.contains("authcookie=" + cookie));

        ListView rows = (ListView) view(slider, "slidebar_account_listview");
        // Row i must open the common activity with fragment_mark marks[i]: row 0 gives 0, row 1
        // gives 3, row 2 gives 8, row 3 gives 1.
        int[] marks = { 0, 3, 8, 1 };
        for (int i = 0; i < marks.length; i++) {
            shadowOf(rows).performItemClick(i);
            assertEquals(marks[i], shadowOf(slider).getNextStartedActivity().getIntExtra("fragment_mark", -1));
        }
        view(slider, "slidebar_message").performClick();
        Intent news = shadowOf(slider).getNextStartedActivity();
        assertEquals(2, news.getIntExtra("fragment_mark", -1));
        // The message screen gets mark 2 and the game id held in PPSUserManager.
        assertEquals(PPSUserManager.GAME_ID, news.getStringExtra("game_id"));

        view(slider, "slidebar_custom_help").performClick();
        WebView chat = (WebView) view(slider, "ppsgame_slider_custom_webview");
        assertTrue(shadowOf(chat).getLastLoadedUrl().endsWith("/54/1"));

        // the home screen is built again for the next opening: still one tab per menu item
        slider.finish();
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(PPSGameSliderActivity.class, intent).setup().get();
        assertEquals(4, ((ViewGroup) ((ViewGroup) view(again, "sildebar_ppsgame_home_indicator")).getChildAt(0)).getChildCount());
    }

    @Test
    public void giftsAreClaimedWithCaptchaAndBoundPhoneShownInDetailAndTheDotFollows() throws Exception {
        start();
        ActivityController<PPSGameSliderActivity> sliderController = giftTab();
        Activity slider = sliderController.get();
        ListView list = gifts(slider);
        // allGiftList is the SDK's shared list, and claims update its entries, so it is read again
        // after each claim.
        List<Card> cards = SlidebarGlobleData.allGiftList;

        // a plain gift: its code, copied
        claimButton(list, 0).performClick();
        // waitForCode waits for a new success dialog and returns its code, which must equal the
        // card number now stored on the gift.
        String code = waitForCode();
        assertEquals(code, cards.get(0).getCARD_NUMBER());
        view(ShadowDialog.getLatestDialog(), "game_getgameok_copy_btn").performClick();
        assertEquals(code, clipboard());

        // a gift behind a captcha: a wrong answer shows the error and a new image, the right one the code
        claimButton(list, 1).performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The captcha is looked up in PlatformServer by the session id the SDK keeps in
        // imageSession; the wait ensures the image was requested.
        waitFor(() -> PlatformServer.captcha(SlidebarGlobleData.imageSession) != null);
        String first = SlidebarGlobleData.imageSession;
        type(captcha, "game_identify_input_tf", "x");
        view(captcha, "game_identify_ok_btn").performClick();
        // A wrong answer must bring a new session, so the wait is for a different imageSession
        // that PlatformServer also knows.
        waitFor(() -> !first.equals(SlidebarGlobleData.imageSession)
                && PlatformServer.captcha(SlidebarGlobleData.imageSession) != null);
        assertEquals(View.VISIBLE, view(captcha, "game_identify_error_txt").getVisibility());
        // FLAG stays "0" after the wrong answer; after a claim it is "1", as the next test checks.
        assertEquals("0", cards.get(1).getFLAG());
        type(captcha, "game_identify_input_tf", PlatformServer.captcha(SlidebarGlobleData.imageSession));
        view(captcha, "game_identify_ok_btn").performClick();
        assertEquals(waitForCode(), cards.get(1).getCARD_NUMBER());

        // a gift that needs a bound phone, claimed from the unclaimed list: bind, then the claim goes on
        view(slider, "slidebar_gift_has_not_get_btn").performClick();
        // Gifts 0 and 1 are claimed, so in the unclaimed list the phone-bound gift, the third of
        // all gifts, is row 0.
        claimButton(list, 0).performClick();
        bindPhone(shadowOf(slider).getNextStartedActivity(), "13800000123");
        // Pausing and resuming the slider lets it go on with the claim that waited for the bind;
        // the code then matches the third card, and the first card's code is unchanged.
        sliderController.pause().resume();
        assertEquals(waitForCode(), cards.get(2).getCARD_NUMBER());
        assertEquals(code, cards.get(0).getCARD_NUMBER());

        // the detail of a claimed gift shows its code
        view(slider, "slidebar_gift_all_btn").performClick();
        // Row 0 of the full list is the first gift, claimed earlier with code.
        shadowOf(list).performItemClick(0);
        Activity detail = Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class,
                shadowOf(slider).getNextStartedActivity()).setup().get();
        assertEquals(code, text(detail, "slidebar_gift_detail_gift_code"));

        // nothing left to claim: the dot on the game's menu goes
        waitFor(() -> menu().findViewWithTag("3redicon").getVisibility() == View.GONE);
    }

    @Test
    public void aGiftNeedingAPhoneIsClaimedFromItsDetailAfterBinding() throws Exception {
        start();
        ActivityController<PPSGameSliderActivity> sliderController = giftTab();
        Activity slider = sliderController.get();
        ListView list = gifts(slider);
        view(slider, "slidebar_gift_all_btn").performClick();
        // Row 2 of all gifts is the one needing a bound phone.
        shadowOf(list).performItemClick(2);
        ActivityController<PPSGameSlidebarCommonActivity> detailController = Robolectric.buildActivity(
                PPSGameSlidebarCommonActivity.class, shadowOf(slider).getNextStartedActivity()).setup();
        Activity detail = detailController.get();
        view(detail, "slidebar_gift_detail_get").performClick();
        bindPhone(shadowOf(detail).getNextStartedActivity(), "13800000124");
        // Resuming the detail goes on with the claim: the code shows there and FLAG becomes "1",
        // while resuming the slider leaves the unclaimed first gift at "0".
        detailController.pause().resume();
        String code = waitForCode();
        assertEquals(code, text(detail, "slidebar_gift_detail_gift_code"));
        assertEquals("1", SlidebarGlobleData.allGiftList.get(2).getFLAG());
        sliderController.pause().resume();
        assertEquals("0", SlidebarGlobleData.allGiftList.get(0).getFLAG());
    }

    @Test
    public void aPasswordResetBySmsOnTheAccountTabIsSavedForTheNextAutoLogin() throws Exception {
        start();
        // a second session on the same game screen, whose menu stays: it must hear the new session's updates
        PPSGameLogoutApi.userLogout(game, null);
        logIn(game);
        PPSPlatform.getInstance().initSlideBar(game);
        // The same wait as in start: the new session's server menu must replace the items on the
        // menu that stayed on screen.
        waitFor(() -> menuNames().size() == 4 && !menuNames().get(2).equals("账号"));
        bar().getChildAt(3).performClick();
        Activity slider = Robolectric.buildActivity(PPSGameSliderActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) view(slider, "slidebar_account_listview");
        // Row 3 opens the bind screen, whose mark 1 bindPhone checks; row 2 then opens the verify
        // screen, which shows the bound phone.
        shadowOf(rows).performItemClick(3);
        String phone = "13800000125";
        bindPhone(shadowOf(slider).getNextStartedActivity(), phone);

        shadowOf(rows).performItemClick(2);
        Activity verify = Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class, shadowOf(slider).getNextStartedActivity()).setup().get();
        assertEquals(phone, text(verify, "game_bind_input1_tf"));
        click(verify, "game_bine_get_code_btn");
        waitFor(() -> PlatformServer.smsCode(phone) != null);
        type(verify, "game_bind_input2_tf", PlatformServer.smsCode(phone));
        click(verify, "game_bind_ok_btn");
        Activity reset = open(PPSGameSlidebarCommonActivity.class);
        type(reset, "game_reset_input1_tf", "abc123");
        type(reset, "game_reset_input2_tf", "new456");
        type(reset, "game_reset_input3_tf", "new457");
        click(reset, "game_reset_ok_btn");
        // The mismatch toast is read without waiting, so it is already shown when the click
        // returns.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, "game_reset_input3_tf", "new456");
        click(reset, "game_reset_ok_btn");
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is stored under the logged-in name, the one the next auto-login reads.
        waitFor(() -> "new456".equals(GeneraryUsing.getPasswordByUsername(game, PPSGameLoginApi.getUser().name)));
    }

    @Test
    public void pollingStoresTheServersMessagesNotifiesAndATapOpensTheMessage() throws Exception {
        start();
        Intent poll = shadowOf(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        // The service is created and given the alarm's saved intent by hand, since Robolectric
        // fires no alarms.
        PollingService service = Robolectric.buildService(PollingService.class, poll).create().get();
        service.onStartCommand(poll, 0, 1);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // PlatformServer returns two messages, and each gets a notification and a row in the
        // database for this game.
        waitFor(() -> shadowOf(notifications).size() == 2);
        List<SlidebarGamePushSingleM> stored = SlidebarDB.getInstance(game).getMessageList(PPSUserManager.GAME_ID);
        assertEquals(2, stored.size());

        Intent tap = shadowOf(shadowOf(notifications).getNotification(PollingService.notification_id_1).contentIntent)
                .getSavedIntent();
        // The first notification's content intent, sent back to the service, opens the message
        // screen with mark 2 and message id "1".
        service.onStartCommand(tap, 0, 2);
        Intent open = started(PPSGameSlidebarCommonActivity.class.getName());
        assertEquals(2, open.getIntExtra("fragment_mark", -1));
        assertEquals("1", open.getStringExtra("message_id"));
        Activity inbox = Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class, open).setup().get();
        ListView list = (ListView) view(inbox, "ListCommonProblems");
        // populateItems lays the rows out so the message's row can be found by its title; its
        // footer is shown because this message was opened.
        shadowOf(list).populateItems();
        View row = list.getChildAt(shadowOf(list).findIndexOfItemContainingText("欢迎来到游戏"));
        assertEquals(View.VISIBLE, view(row, "news_footer").getVisibility());

        // a message without an open type opens nothing
        SlidebarGamePushSingleM plain = stored.get(0);
        plain.setOPEN_TYPE("");
        service.onStartCommand(new Intent(game, PollingService.class).putExtra(PollingService.INTENT_TAG,
                PollingService.ACTION_MESSAGE).putExtra("SlidebarGamePushSingleM", plain), 0, 3);
        // The sleep and the idle give the service time to start something, so the null check below
        // is meaningful.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a query's cursor is read after it is handed over
        Cursor cursor = SlidebarDB.getInstance(game).rawQuery("select TITLE from message where MESSAGE_ID = ?", new String[] { "1" });
        // The cursor is still readable after rawQuery returns it.
        assertTrue(cursor.moveToFirst());
        assertEquals("欢迎来到游戏", cursor.getString(0));
        cursor.close();

        // a message without a download or a frequency is kept, and the empty frequency stored from it stops no poll
        List<SlidebarGamePushSingleM> sparse = SlidebarGamePushSingleM.getSlidebarGamePushSingleMListFromJSONObject(new JSONObject(
                "{\"status\":1,\"last_updated\":\"2014-10-03 10:00:00\",\"list\":[{\"GAME_ID\":\"0\",\"ID\":\"3\",\"TITLE\":\"新服开启\","
                + "\"PUBLISH_TIME\":\"2014-10-03 10:00:00\",\"OPEN_TYPE\":\"2\",\"CONTENT\":\"新服今日开启。\",\"STATUS\":\"0\"}]}"));
        // The parser keeps an entry lacking GAME_DOWNLOAD and FREQUENCY, and the missing download
        // reads as an empty string.
        assertEquals(1, sparse.size());
        assertEquals("", sparse.get(0).getGAME_DOWNLOAD());
        SharedPreferences push = game.getSharedPreferences("pushdata" + poll.getStringExtra("game_id"), Context.MODE_PRIVATE);
        push.edit().putString("updateFrequency", sparse.get(0).getFREQUENCY()).putLong("lastrecordingTime", 0).commit();
        service.onStartCommand(poll, 0, 4);
        // With the empty frequency and a last time of 0 stored, a poll must still run and write a
        // new lastrecordingTime.
        waitFor(() -> push.getLong("lastrecordingTime", 0) > 0);
    }

    @Test
    public void recycledMessageAndQuestionRowsShowTheirOwnState() throws Exception {
        Activity screen = game(Country.China);
        // Rows are drawn by passing another position's view as convertView, so any state left from
        // the recycled row would show.
        SlidebarGamePushSingleM open = message("1", 0, true), unread = message("2", 0, false), read = message("3", 1, false);
        SliderbarNewsAdapter news = new SliderbarNewsAdapter(screen,
                new ArrayList<SlidebarGamePushSingleM>(Arrays.asList(open, unread, read, message("4", 1, true))), SlidebarDB.getInstance(screen));
        ListView parent = new ListView(screen);

        // an open message's row shows a collapsed one: arrow right, footer hidden
        View row = news.getView(1, news.getView(0, null, parent), parent);
        assertEquals(View.GONE, view(row, "news_footer").getVisibility());
        assertEquals(drawable("slidebar_common_problems_arrows_right"), arrow(row, "news_item_image"));
        row = news.getView(2, news.getView(0, null, parent), parent);
        assertEquals(drawable("slidebar_common_problems_arrows_right"), arrow(row, "news_item_image"));

        // a collapsed read message's row shows an open one: its footer is no longer pulled up
        for (int position : new int[] { 0, 3 }) {
            // Row 2's view (read, closed) reused for rows 0 and 3, both open: footer visible,
            // bottom margin reset to 0, arrow down.
            row = news.getView(position, news.getView(2, null, parent), parent);
            assertEquals(View.VISIBLE, view(row, "news_footer").getVisibility());
            assertEquals(0, ((LinearLayout.LayoutParams) view(row, "news_footer").getLayoutParams()).bottomMargin);
            assertEquals(drawable("slidebar_common_problems_arrows_down"), arrow(row, "news_item_image"));
        }

        // a closed question's row shows an open one
        List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
        for (String isShow : new String[] { "No", "Yes" }) {
            Map<String, String> question = new HashMap<String, String>();
            question.put("title", "忘记密码怎么办？");
            question.put("data", "通过绑定的手机找回。");
            question.put("isShow", isShow);
            questions.add(question);
        }
        PPSGameCommonProblemsAdapter problems = new PPSGameCommonProblemsAdapter(screen, questions);
        // Question 1 (Yes) drawn into question 0's row: margin 0 and arrow down; question 0 (No)
        // drawn back into it: a negative margin that pulls the footer up, and arrow right.
        row = problems.getView(1, problems.getView(0, null, parent), parent);
        assertEquals(0, ((LinearLayout.LayoutParams) view(row, "footer").getLayoutParams()).bottomMargin);
        assertEquals(drawable("slidebar_common_problems_arrows_down"), arrow(row, "item_image"));
        row = problems.getView(0, row, parent);
        assertTrue(((LinearLayout.LayoutParams) view(row, "footer").getLayoutParams()).bottomMargin < 0);
        assertEquals(drawable("slidebar_common_problems_arrows_right"), arrow(row, "item_image"));
    }

    @Test
    public void theMessageDatabaseFileCarriesTheSlideBarsVersion() throws Exception {
        Activity screen = game(Country.China);
        // the process's first use of the database
        SlidebarDB.cleanup();
        String folder = (String) getStatic(SlidebarDB.class, "DB_PATH");
        setStatic(SlidebarDB.class, "mSlidebarDB", null);
        setStatic(SlidebarDB.class, "slidebarVersionCode", "2");
        setStatic(SlidebarDB.class, "DB_FILE", folder + SlidebarDB.DB_NAME + "_" + SlidebarDB.DB_VERSION);
        setStatic(SlidebarDB.class, "OLD_DB_FILE", folder + SlidebarDB.DB_NAME + "_" + (SlidebarDB.DB_VERSION - 1));
        SlidebarDB.getInstance(screen);
        String version = screen.getString(screen.getResources().getIdentifier("slidebar_versioncode", "string", "com.ixlero.sdk"));
        // The file name is DB_NAME, "_", DB_VERSION, then the slidebar_versioncode resource; with
        // DB_VERSION 3 and a resource of "2" it ends in "_32".
        assertTrue(new File(folder + SlidebarDB.DB_NAME + "_" + SlidebarDB.DB_VERSION + version).exists());
    }

    @Test
    public void lineChecksAnswerOnATabletWithoutAMobileRadioAndABoxWithoutWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for both network types must make both checks answer false.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(HttpUtils.isMobieLine(context));
        assertFalse(HttpUtils.isWifiLine(context));
    }

    /**
     * Builds a message for game 0 with status "0" and the given read state and open flag; title
     * and content carry the id.
     */
    private static SlidebarGamePushSingleM message(String id, int isRead, boolean open) {
        SlidebarGamePushSingleM message = new SlidebarGamePushSingleM();
        message.setGAME_ID("0");
        message.setMESSAGE_ID(id);
        message.setTITLE("消息" + id);
        message.setCONTENT("内容" + id);
        message.setSTATUS("0");
        message.setIsRead(isRead);
        message.setNeedOpen(open);
        return message;
    }

    private static int drawable(String name) {
        // Resource id of the SDK's drawable with this name, compared with the id a row's image was
        // created from.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.ixlero.sdk");
    }

    private static int arrow(View row, String name) {
        // The id the row's ImageView drawable was created from.
        return shadowOf(((ImageView) view(row, name)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void forumLinksKeepTheAppsMarkInTheirQueryAndAPictureTooBigOrWithoutAFileLetsThePlayerPickAgain() throws Exception {
        start();
        bar().getChildAt(0).performClick();
        ActivityController<PPSGameSliderActivity> controller =
                Robolectric.buildActivity(PPSGameSliderActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Activity slider = controller.get();
        WebView forum = (WebView) view(slider, "ppsgame_slider_forum_webview");
        WebViewClient client = shadowOf(forum).getWebViewClient();
        // a link without a query
        client.shouldOverrideUrlLoading(forum, "http://bbs.gamesdk.example/thread-7.html");
        // A link without a query gets ?head_from=app appended before it loads.
        assertEquals("http://bbs.gamesdk.example/thread-7.html?head_from=app", shadowOf(forum).getLastLoadedUrl());

        // the page asks for a picture to upload: one over 5 MB is refused, one with no file behind it is empty
        Object chrome = shadowOf(forum).getWebChromeClient();
        // openFileChooser is found by reflection on the chrome client's class and given a callback
        // that records each answer.
        Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        choose.setAccessible(true);
        List<Uri> answers = new ArrayList<Uri>();
        File big = new File(slider.getCacheDir(), "big.jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // A 6 MB file is over the 5 MB limit; the content URI that follows has no file behind
            // it.
            file.setLength(6 * 1024 * 1024);
        }
        Uri[] picks = { Uri.fromFile(big), Uri.parse("content://gallery.example/images/1") };
        for (Uri pick : picks) {
            choose.invoke(chrome, (ValueCallback<Uri>) answers::add);
            Intent chooser = shadowOf(slider).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shadowOf(slider).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pick));
        }
        assertEquals("图片不能超过5M", ShadowToast.getTextOfLatestToast());
        // Both picks answer the callback with an empty file URI, and the size toast is the latest
        // one shown.
        assertEquals(Arrays.asList(Uri.fromFile(new File("")), Uri.fromFile(new File(""))), answers);

        // a store link while no store app is installed opens nothing and leaves the forum on screen
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(forum, "qiyiappstore://game?id=10002");
        assertTrue(!slider.isFinishing());
    }

    @Test
    public void answersArrivingAfterTheSlideBarClosedAreKeptOrDroppedAndTheReopenedGiftTabOpensTheTappedGift() throws Exception {
        start();
        ActivityController<PPSGameSliderActivity> controller = giftTab();
        Activity slider = controller.get();
        view(slider, "slidebar_gift_has_get_btn").performClick();
        // the forum's id and the gift list are asked for again, and the slide bar closes before they arrive
        PrefUtil prefs = new PrefUtil(game);
        // Clearing fid makes the forum retry fetch it again; both retries are started and the
        // slider is destroyed before their answers come.
        prefs.saveString("fid", "");
        View forumRetry = view(slider, "sliderbar_forum_empty_txt");
        View giftRetry = view(slider, "sliderbar_gift_empty_txt");
        forumRetry.performClick();
        giftRetry.performClick();
        slider.finish();
        controller.pause().stop().destroy();
        // The fid answer is still stored after the slider closed.
        waitFor(() -> !prefs.getString("fid", "").isEmpty());
        // the gift list's answer, which the closed tab drops
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // opened again, the gift tab lists all gifts, and a tap opens the gift tapped
        Activity again = giftTab().get();
        shadowOf(gifts(again)).performItemClick(0);
        // The reopened tab lists all gifts rather than the claimed filter chosen before, and row 0
        // opens gift 101.
        assertEquals("101", shadowOf(again).getNextStartedActivity().getStringExtra("giftId"));
    }

    @Test
    public void theFanPagesHomeAndRefreshButtonsWorkAfterAPageLoadedAndRefreshReloadsThePageOnScreen() throws Exception {
        String home = "http://bbs.gamesdk.example/fans";
        String post = "http://bbs.gamesdk.example/fans/post-1";
        Activity fans = Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PPSGameSlidebarCommonActivity.class)
                        .putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameFacebookFans_mark)
                        .putExtra("form_url_tw", home)).setup().get();
        WebView page = (WebView) view(fans, "slidebar_common_facebookfans_web");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // onPageFinished is called by hand because Robolectric's WebView loads nothing.
        client.onPageFinished(page, home);

        // a link, then home: the home page, which refresh then reloads
        client.shouldOverrideUrlLoading(page, post);
        client.onPageFinished(page, post);
        click(fans, "pps_game_home");
        assertEquals(home, shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, home);
        click(fans, "pps_game_refrush");
        assertEquals(home, shadowOf(page).getLastLoadedUrl());

        // a link, then back to the page before it, which refresh then reloads
        client.onPageFinished(page, home);
        client.shouldOverrideUrlLoading(page, post);
        client.onPageFinished(page, post);
        // canGoBack is set so the back button has a page to return to.
        shadowOf(page).setCanGoBack(true);
        click(fans, "pps_game_back");
        client.onPageFinished(page, home);
        click(fans, "pps_game_refrush");
        assertEquals(home, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSignatureIsTheMd5OfTheSortedParametersAndTheKey() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "10000001");
        params.put("game_id", "1001");
        StringBuilder md5 = new StringBuilder();
        // The expected value: parameters sorted by name, joined as key=value with "|", then "|"
        // and the key, here "game_id=1001|uid=10000001|key", as lowercase hex MD5.
        for (byte b : MessageDigest.getInstance("MD5").digest("game_id=1001|uid=10000001|key".getBytes("utf-8"))) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), Utils.sign(params, "key"));
    }

    /** A game that logged a new account in through the SDK and called initSlideBar, showing the server's menu, opened. */
    private void start() throws Exception {
        game = game(Country.China);
        logIn(game);
        cookie = PPSGameApiConfig.getAuthCookie();
        PPSPlatform.getInstance().initSlideBar(game);
        // the server's answers survive a garbage collection while they wait for the main thread
        Thread.sleep(300);
        System.gc();
        // The menu is ready once it has four items with the third not named 账号 and the gift dot
        // flag is set; only then is the handle opened.
        waitFor(() -> menuNames().size() == 4 && !menuNames().get(2).equals("账号"));
        waitFor(() -> PPSGameappManager.isShowGiftIcon);
        view(menu(), "ppsgame_menu_controller").performClick();
    }

    private View menu() {
        // The floating menu is found on the game's window by its fixed view id.
        return game.getWindow().findViewById(100010);
    }

    private ViewGroup bar() {
        // The item bar is the first child of the menu handle, and its children are the menu items
        // in server order.
        return (ViewGroup) ((ViewGroup) view(menu(), "ppsgame_menu_handle")).getChildAt(0);
    }

    private List<String> menuNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < bar().getChildCount(); i++) {
            names.add(text(bar().getChildAt(i), "ppsgame_item_name"));
        }
        return names;
    }

    /** Binds the phone on the bind screen that the intent opens, with the SMS code from the server. */
    private static void bindPhone(Intent bind, String phone) throws Exception {
        // Every bind intent must carry fragment_mark 1.
        assertEquals(1, bind.getIntExtra("fragment_mark", -1));
        Activity binding = Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class, bind).setup().get();
        type(binding, "game_bind_input1_tf", phone);
        view(binding, "game_bine_get_code_btn").performClick();
        waitFor(() -> PlatformServer.smsCode(phone) != null);
        type(binding, "game_bind_input2_tf", PlatformServer.smsCode(phone));
        view(binding, "game_bind_ok_btn").performClick();
        // The bind screen finishes once the code is accepted.
        waitFor(binding::isFinishing);
    }

    /** Opens the slide bar's gift tab from the game's menu and waits for the server's three gifts. */
    private ActivityController<PPSGameSliderActivity> giftTab() throws Exception {
        bar().getChildAt(1).performClick();
        ActivityController<PPSGameSliderActivity> slider =
                Robolectric.buildActivity(PPSGameSliderActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Waits until the list exists and holds all three gifts.
        waitFor(() -> gifts(slider.get()) != null && gifts(slider.get()).getAdapter().getCount() == 3);
        return slider;
    }

    private static ListView gifts(Activity slider) {
        return (ListView) view(slider, "ppsgame_slider_gift_listview");
    }

    private static View claimButton(ListView list, int row) {
        // populateItems lays the rows out so getChildAt(row) returns a view.
        shadowOf(list).populateItems();
        return view(list.getChildAt(row), "slidebar_gift_item_gift_btn");
    }

    /** Waits for the claim-success dialog and returns the code it shows. */
    private static String waitForCode() throws Exception {
        // The dialog shown before the click is remembered so that an earlier success dialog is not
        // taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id("game_getgameok_code_text")) != null);
        return text(ShadowDialog.getLatestDialog(), "game_getgameok_code_text");
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
