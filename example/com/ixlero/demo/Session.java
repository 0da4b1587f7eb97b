package com.ixlero.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.PlatformServer;



/**
 * The example's device: Robolectric plays Android, the server stand-in plays the platform's servers, and typed
 * commands play the player. The current screen follows the activities and dialogs that the SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    private static final String HELP = "commands: views | tap <id name or text> | type <id name> <text> | back"
            + " | web | go <url or link number> | wait [seconds] | shot <file.png> | quit";

    /** the device's own phone number (DEVICE_PHONE in run.sh); with none, its messages reach no one */
    private static final String PHONE = System.getProperty("demo.phone", "13800138000");

    /** open activities, newest last, with the request code each was started for (-1 for none) */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Links of the page last printed by web, in page order; go n picks entry n-1.
     */
    private final List<String> links = new ArrayList<String>();
    /**
     * Text of the latest toast as follow last saw it, so one toast is printed once rather than on
     * every 100 ms step.
     */
    private String lastToast;
    /**
     * How many notifications follow has already printed; only entries past this index are new.
     */
    private int notifications;

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        // the device's shared storage, where the SDK keeps the saved players
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The first screen has no caller waiting for a result, hence request code -1.
        open(new Intent(app, DemoGameActivity.class), -1);
        settle(1000);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        prompt();
        for (String line; (line = in.readLine()) != null; prompt()) {
            // At most three parts, so for type the third keeps the rest of the line with its
            // spaces: "type name John Smith" gives the text "John Smith".
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "views": listViews(root(), 0); break;
                    // tap takes the whole rest of the line rather than words[1], so a label with
                    // spaces such as "Log in" can match; substring(3) drops the word tap.
                    case "tap": tap(line.trim().substring(3).trim()); break;
                    case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": back(); break;
                    // continue skips the 500 ms settle at the end of the loop, though the for
                    // loop's update still prints the next prompt.
                    case "web": web(); continue;
                    case "go": go(words[1]); break;
                    // Seconds may be fractional: "wait 2.5" settles for 2500 ms, and a bare "wait"
                    // settles for 1000 ms.
                    case "wait": settle(words.length > 1 ? (long) (Double.parseDouble(words[1]) * 1000) : 1000); continue;
                    case "shot": shot(words[1]); continue;
                    // Returning ends the test, and with it the JUnit run that Launcher started.
                    case "quit": return;
                    case "": continue;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Half a second lets the command's clicks, requests and new screens take effect before
            // the next prompt.
            settle(500);
        }
    }

    private void prompt() {
        Object screen = currentDialog() != null ? currentDialog().getClass().getSimpleName() + " (dialog)"
                : top().getClass().getSimpleName();
        System.out.print("[" + screen + "]> ");
        System.out.flush();
    }

    private Activity top() {
        // The newest controller is the top screen; follow never removes the last one.
        return screens.get(screens.size() - 1).get();
    }

    private Dialog currentDialog() {
        // Robolectric lists every dialog shown so far, oldest first, so walking backwards finds
        // the newest one still showing; requiring the top activity skips dialogs left over from
        // covered screens.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && activityOf(shown.get(i).getContext()) == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        // A dialog's context may wrap its activity, for instance in a ContextThemeWrapper, so base
        // contexts are unwrapped until an Activity or a non-wrapper is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View root() {
        Dialog dialog = currentDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** lets the looper, the network threads, timers, alarms and services run for the given time */
    private void settle(long millis) throws InterruptedException {
        // spent runs from 0 to millis inclusive: settle(1000) makes 11 steps of 100 ms, and
        // settle(0) still makes one.
        for (long spent = 0; spent <= millis; spent += 100) {
            // The real sleep gives network threads time to answer; idleFor then runs the looper
            // tasks due within the simulated 100 ms.
            Thread.sleep(100);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private void follow() {
        // A start made with startActivityForResult keeps its request code, found by matching the
        // same Intent object; any other start gets -1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
            open(intent, forResult != null && forResult.intent == intent ? forResult.requestCode : -1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
            // RTC alarms are due by wall-clock time and elapsed-realtime alarms by time since
            // boot, so each alarm is compared with its own clock.
            long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
        // The first screen is never popped, even when it is finishing. Each pop takes the matching
        // request code as well, which keeps the two lists aligned.
        while (screens.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            System.out.println("< closed " + done.get().getClass().getSimpleName());
            // Only a screen started for a result (code 0 or more) reports back; its result code
            // and data go to the screen now on top.
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            // The finished activity is torn down, and the one below comes back through restart,
            // start and resume.
            done.pause().stop().destroy();
            screens.get(screens.size() - 1).restart().start().resume();
        }
        // the device sends the text messages that the SDK hands it; the carrier delivers them from its number
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Only the latest sent text is read each step; clearing it stops the same message from
        // being delivered again on the next step.
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        if (text != null) {
            sms.clearLastSentTextMessageParams();
            System.out.println("~ SMS from " + (PHONE.isEmpty() ? "no number (it reaches no one)" : PHONE) + " to " + text.getDestinationAddress() + ": " + text.getText());
            if (!PHONE.isEmpty()) {
                PlatformServer.textMessage(PHONE, text.getDestinationAddress(), text.getText());
            }
            if (text.getSentIntent() != null) {
                try {
                    // The SDK's sent intent hears RESULT_OK whether or not the device has a
                    // number.
                    text.getSentIntent().send(app, Activity.RESULT_OK, null);
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("! " + e);
                }
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only when its text differs from the one last seen, so the same text
        // shown twice in a row prints once.
        if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
            System.out.println("~ toast: " + toast);
        }
        lastToast = toast;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // With 2 notifications already printed and 3 posted, only index 2 is printed.
        for (int i = notifications; i < all.size(); i++) {
            System.out.println("~ notification: " + all.get(i).tickerText);
        }
        notifications = all.size();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        // An intent naming no class, or a class this JVM can't load, is treated as leaving for
        // another app and is only printed.
        Class<? extends Activity> type = null;
        if (intent.getComponent() != null) {
            try {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            System.out.println("~ to another app: " + intent);
            return;
        }
        if (!screens.isEmpty()) {
            // The covered screen is paused and stopped before the new one is set up.
            screens.get(screens.size() - 1).pause().stop();
        }
        System.out.println("> opened " + type.getSimpleName());
        // setup runs the activity through create, start, resume and visible, so its views are
        // ready for listing and tapping.
        screens.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // An intent without a component throws a NullPointerException here, which is reported
            // like a missing class.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("~ service not found: " + intent);
        }
    }

    private void listViews(View view, int depth) {
        // A view that isn't visible hides its whole subtree; find and webView apply the same rule.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println("  ".repeat(depth) + (id == null ? "-" : id) + " [" + view.getClass().getSimpleName() + "]"
                    + (text == null ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children of a view with neither an id name nor text keep the same depth, so
                // plain wrapper layouts add no indentation.
                listViews(group.getChildAt(i), id == null && text == null ? depth : depth + 1);
            }
        }
    }

    private String idName(View view) {
        // Ids below 0x01000000, such as those from View.generateViewId, are not resource ids and
        // have no name to look up.
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return null;
        }
        try {
            // Framework ids such as android:id/content are skipped, so only the app's own names
            // are listed and matched.
            if ("android".equals(view.getResources().getResourcePackageName(view.getId()))) {
                return null;
            }
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches an exact id name, or text equal to the key ignoring case and surrounding spaces;
        // the search is depth first, so the first match in child order wins.
        if (key.equals(idName(view))
                || (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String key) {
        View view = find(root(), key);
        if (view == null) {
            System.out.println("! no view " + key);
            return;
        }
        // a label inside a row or an item: the tap goes to the nearest view that handles it
        View row = view;
        // Climbs to the nearest parent with a click listener, stopping at a row whose parent is an
        // AdapterView, because list items take their clicks through the list.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // A row without a listener is clicked through its list, which passes the row's position
        // and id to the item-click listener; otherwise the listener found, or failing that the
        // matched view itself, gets the click.
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            (row.hasOnClickListeners() ? row : view).performClick();
        }
    }

    private void type(String key, String text) {
        View view = find(root(), key);
        // Only an EditText takes text; a key that names any other view is reported as no field.
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            System.out.println("! no field " + key);
        }
    }

    private void back() {
        Dialog dialog = currentDialog();
        if (dialog != null) {
            // A finishing activity is popped by the next settle, not here.
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** the web view loads its page: prints its address, its text and its links, numbered for go */
    private void web() throws Exception {
        // Only the top activity's window is searched, not a dialog's.
        WebView view = webView(top().getWindow().getDecorView());
        String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
        // Cleared first, so a number given to go after a failed listing no longer points at an
        // older page.
        links.clear();
        if (url == null) {
            System.out.println("! no web page");
            return;
        }
        System.out.println(url);
        String page;
        // The page is fetched separately by address, since Robolectric's web view does not load
        // pages itself.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("! " + e);
            return;
        }
        // The page's clients hear of the load only once it has been read; a page that can't be
        // read is never reported as loaded.
        loaded(view, url);
        // Tags become spaces and whitespace runs become one space: "<p>Pay</p>\n<p>now</p>" prints
        // "Pay now".
        System.out.println(page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        // Only double-quoted href values are listed, numbered from 1, and relative links are kept
        // as written.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (href.find()) {
            links.add(href.group(1));
            System.out.println("  " + links.size() + ": " + href.group(1));
        }
    }

    /** the web view's page goes to the address, as following a link or a redirect does */
    private void go(String target) throws Exception {
        WebView view = webView(top().getWindow().getDecorView());
        if (view == null) {
            System.out.println("! no web page");
            return;
        }
        // A number picks a link from the last listing ("go 1" is the first); anything else is
        // taken as an address.
        String url = target.matches("\\d+") ? links.get(Integer.parseInt(target) - 1) : target;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page's client may take the address itself, as a real web view allows; only when it
        // declines does the view load it.
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
        // If the client finished the activity, for example on a return address, no page is left to
        // show.
        if (!top().isFinishing()) {
            web();
        }
    }

    /** tells the page's clients that it has loaded, as a web view does */
    private static void loaded(WebView view, String url) {
        if (shadowOf(view).getWebChromeClient() != null) {
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        }
        if (shadowOf(view).getWebViewClient() != null) {
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        }
    }

    private WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void shot(String file) throws Exception {
        View view = root();
        // A view that has not been laid out has zero size; a minimum of 1 pixel keeps createBitmap
        // from throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
