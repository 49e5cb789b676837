/*
 * Checks the two error paths. sendErrorReport posts one log entry to the vendor and opens an email
 * chooser. An exception handed to ACRA reaches the vendor with its stack trace. VENDOR records
 * what was posted, and each test clears it after start() so that only its own report is counted.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.acra.ACRA;
import org.junit.Test;

/** An error report posts its log to the vendor and offers an email. */
public class ErrorReportTest extends AppTest {

    @Test
    public void anErrorReportPostsItsLogAndOffersAnEmail() {
        // A fixed ANDROID_ID lets the log's User field be checked against a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        start();
        VENDOR.logs.clear();
        // As RecorderStarter reports a recorder that failed to prepare.
        assertEquals(null, activity.errorLogger.sendErrorReport(activity.androidId, "mRecorderTasks(x.3gp)", activity,
                new IOException("prepare failed")));

        // Misc holds the location string, a newline and then the exception's text.
        assertEquals(1, VENDOR.logs.size());
        Map<String, String> log = VENDOR.logs.get(0);
        assertEquals("EntitySensorPro-1.0", log.get("LogType"));
        assertEquals("Error", log.get("Message"));
        assertEquals("9774d56d682e549c", log.get("User"));
        assertTrue(log.get("Misc"), log.get("Misc").contains("mRecorderTasks(x.3gp)\njava.io.IOException: prepare failed"));

        // The email goes through a chooser that wraps an ACTION_SEND intent of type message/rfc822
        // with one recipient.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("java.io.IOException: prepare failed"));

        // One report per screen: a second error while that one is open is not sent again.
        activity.errorLogger.sendErrorReport(activity.androidId, "again", activity, new IOException("later"));
        assertEquals(1, VENDOR.logs.size());
    }

    @Test
    public void aHandledExceptionReachesTheVendorWithItsStackTrace() throws Exception {
        start();
        VENDOR.errorReports.clear();
        ACRA.getErrorReporter().handleException(new IOException("disk gone"));
        // ACRA sends in the background, so the test polls until a report arrives.
        await(() -> !VENDOR.errorReports.isEmpty());

        assertEquals(1, VENDOR.errorReports.size());
        // Reports arrive form-encoded, so the body is decoded before the search; the trace's first
        // frame must belong to this test class.
        String body = URLDecoder.decode(VENDOR.errorReports.get(0), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("STACK_TRACE=java.io.IOException: disk gone\n\tat " + getClass().getName()));
    }
}
