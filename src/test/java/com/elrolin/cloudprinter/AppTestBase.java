/*
 * Gives each Robolectric test its own StandInServer. Before each test it starts the server on a
 * port the system picks, with the stubs/server path, an in-memory console, and a clock the test
 * can shift, then stores the server's URLs in the app's preferences; after each test it stops the
 * server. The helpers drive activities on the main looper and wait in real time for work on other
 * threads. next hands over the activity the previous one started, and smsCode reads codes from the
 * console. post, logIn, placeOrder and orders reach the server directly, to set up or check state
 * without the screens.
 */
package com.elrolin.cloudprinter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import android.os.Environment;

import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.UploadFileInfo;
import com.elrolin.cloudprinter.utils.PayloadCallBackWithProgress;
import com.elrolin.cloudprinter.utils.VoidCallBack;
import com.elrolin.cloudprinter.utils.PreferencesUtils;
import com.elrolin.cloudprinter.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Starts the stand-in servers on a free port and points the app at them; helpers to wait for the
 * app's requests and to read what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    /**
     * Collects everything the server prints, as UTF-8 bytes; smsCode searches it, and a test may
     * reset it to forget earlier messages.
     */
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    protected String baseUrl;
    /** How far the stand-in's clock runs ahead of the real one. */
    protected Duration clockOffset = Duration.ZERO;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and the real port is known only after start. The
        // PrintStream flushes automatically, so console shows each line as soon as it is printed.
        server = new StandInServer(0, Paths.get("stubs/server"), new PrintStream(console, true, "UTF-8"), new Clock() {
            @Override
            public ZoneId getZone() {
                return ZoneOffset.UTC;
            }

            @Override
            public Clock withZone(ZoneId zone) {
                return this;
            }

            @Override
            public Instant instant() {
                // The offset is read on every call, so changing clockOffset in the middle of a
                // test shifts every later server time; withZone ignores the zone it is given, and
                // the zone is always UTC.
                return Instant.now().plus(clockOffset);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getPort();
        // Activities built after this reach the server through these two preferences; a test may
        // repoint serverUrl.
        PreferencesUtils.putString(MainApplication.getInstance(), "serverUrl", baseUrl + "/server");
        PreferencesUtils.putString(MainApplication.getInstance(), "expressUrl", baseUrl + "/api/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits in real time, not looper time, because the app's requests run on other threads.
        // Each round idles the main looper to run posted callbacks, checks the condition, and then
        // sleeps 20 ms so that those threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void waitForToast(String text) throws Exception {
        // Only the latest toast counts, so a toast with the same text left over from an earlier
        // step satisfies the wait at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and starts that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once, in start order; the array carries the intent out of the lambda.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // If a different activity was started, the test fails with its class name instead of
        // building the wrong activity.
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            fail("started " + started[0].getComponent().getClassName());
        }
        // The activity is built from the started intent, so the extras the app put in reach it.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click handler at once; idling then runs anything the handler
        // posted to the main thread.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the alert dialog that is showing. */
    protected static void confirmDialog() throws Exception {
        // Waits until an AlertDialog is both the latest dialog and showing, so a dialog that was
        // already dismissed does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The verification code that the stand-in "texted" last to the phone. */
    protected String smsCode(String phone) throws Exception {
        waitFor(() -> console.toString("UTF-8").contains("SMS to " + phone));
        // Scans the whole console and keeps the last match, so the newest code wins when the phone
        // got several. The code is the first six-digit run after the label, and null is returned
        // if the label is followed by none.
        Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(console.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A PDF of the given number of pages, written where the file picker starts. */
    protected static File pdf(String name, int pages) throws Exception {
        // For example, pages = 2 gives object 1 with /Count 2 and page objects 2 and 3, each
        // naming object 1 as its parent.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj <</Type /Pages /Count " + pages + ">> endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(i + 2).append(" 0 obj <</Type /Page /Parent 1 0 R>> endobj\n");
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // ISO-8859-1 turns each character into exactly one byte.
        Files.write(file.toPath(), pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Uploads a two-page PDF and orders one copy of it at shop 1 through the app's CRHelper. */
    protected void placeOrder(String fileName) throws Exception {
        UploadFileInfo[] uploaded = new UploadFileInfo[1];
        // Only a successful upload fills the array, so a failed upload makes the waitFor below
        // time out and fail the test.
        new CRHelper(MainApplication.getInstance()).uploadFile(pdf(fileName, 2), "pdf", new PayloadCallBackWithProgress<UploadFileInfo>() {
            @Override
            public void success(UploadFileInfo info) {
                uploaded[0] = info;
            }

            @Override
            public void failed(long status) {
            }

            @Override
            public void error() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        waitFor(() -> uploaded[0] != null);
        boolean[] placed = new boolean[1];
        // The order uses the target key and form id that the upload returned, so it can only run
        // after the wait above.
        new CRHelper(MainApplication.getInstance()).createPrintOrder(1, fileName, uploaded[0].getTargetKey(), 4,
                uploaded[0].getNoFormId(), 1, 1, 1, 2, "", 1, new VoidCallBack() {
                    @Override
                    public void success() {
                        placed[0] = true;
                    }

                    @Override
                    public void failed(long status) {
                    }

                    @Override
                    public void error() {
                    }
                });
        waitFor(() -> placed[0]);
    }

    /** The user's orders as the stand-in keeps them, newest first. */
    protected JSONArray orders() throws Exception {
        // Returns the orderList from the server's reply for the stored user and session.
        return post("action", "getOrderForUser", "userId", PreferencesUtils.getString(MainApplication.getInstance(), "userId"),
                "sessionId", PreferencesUtils.getString(MainApplication.getInstance(), "sessionId"))
                .getJSONObject("actionData").getJSONArray("orderList");
    }

    /** Posts one action to the stand-in, as CRHelper does. */
    protected JSONObject post(String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Takes the parameters as alternating names and values, and encodes only the values. For
        // example, ("action", "x", "q", "a b") gives action=x&q=a+b.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Always posts to baseUrl/server, whatever the serverUrl preference currently says.
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/server").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws when the reply status is 400 or higher, so a
        // refused request fails the test here.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers the phone on the stand-in and stores the session as the app's login does. */
    protected void logIn(String phone, String pwd) throws Exception {
        // Takes the same three steps as the register screen: request a code, check it, then
        // register.
        post("action", "getSmsCodeForRegister", "userPhone", phone);
        post("action", "checkSmsCode", "userPhone", phone, "smsCode", smsCode(phone));
        // The password is sent as MD5 applied three times in a row.
        String token = StringUtils.string2MD5(StringUtils.string2MD5(StringUtils.string2MD5(pwd)));
        JSONObject data = post("action", "register", "userName", "小明", "userPhone", phone, "userPwd", token)
                .getJSONObject("actionData");
        // Only userId and sessionId are stored; the other preferences are left as they were, which
        // is why the expired-session test stores userPhone itself.
        PreferencesUtils.putString(MainApplication.getInstance(), "userId", data.getString("userId"));
        PreferencesUtils.putString(MainApplication.getInstance(), "sessionId", data.getString("sessionId"));
    }
}
