/*
 * Checks the graph page that opening a CSV produces. The page writes lastGraph.htm next to the CSV
 * and loads the same HTML into its web view, with a rows array of chart points and a value range.
 * graph() opens the page directly, passing the file path and its folder with a trailing slash as
 * extras. Large files are first averaged into a companion CSV. With a flash player package
 * installed, rows carry full dates and every axis.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Open on a CSV graphs its readings in WebPage. */
public class GraphTest extends AppTest {

    private static int count(String text, String part) {
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences, including one at the very end.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private WebPage graph(File csv) {
        Intent open = new Intent(app, WebPage.class);
        open.putExtra("com.calnerix.EntitySensorPro.file", csv.getPath());
        open.putExtra("com.calnerix.EntitySensorPro.extDir", csv.getParent() + "/");
        return Robolectric.buildActivity(WebPage.class, open).setup().get();
    }

    @Test
    public void openGraphsTheRecordedReadings() throws Exception {
        // An interval of 1 lets each of the five readings below become a row.
        settings().putString("recordingInterval", "1").commit();
        start();
        click(R.id.btnRecord);
        // Fields (x,0,0) have magnitude x and are graphed as ten times that, from 10 to 50.
        for (int x = 1; x <= 5; x++) field(x, 0, 0);
        click(R.id.btnRecord);
        File csv = new File(activity.sessionManager.getCsvPath());

        FileBrowserDialog files = FileBrowserTest.openFiles(activity);
        FileBrowserTest.tap(files, csv.getName(), -1);
        files.findViewById(R.id.btnFDOpen).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), open.getComponent().getClassName());
        WebPage page = Robolectric.buildActivity(WebPage.class, open).setup().get();

        String html = read(new File(csv.getParent(), "lastGraph.htm"));
        assertEquals(html, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadData().data);
        // Each row holds a time string and one value; the braces and brackets are escaped for the
        // regex.
        String row = "\\{c:\\[\\{v:'\\d\\d:\\d\\d:\\d\\d'},\\{v:%d}]}";
        String all = String.format("var rows = \\[" + row + "," + row + "," + row + "," + row + "," + row + "];", 10, 20, 30, 40, 50);
        assertTrue(html, Pattern.compile(all).matcher(html).find());
        // The range runs from 0 to the largest value.
        assertTrue(html.contains("var range = [0,50];"));
    }

    @Test
    public void largeFilesAreGraphedFromGroupAverages() throws Exception {
        // 500 rows of 29 bytes: twice the 6000-byte image chart limit, so two rows make one.
        StringBuilder rows = new StringBuilder("H,01/02/21 03:04:05 PM,0,0,,,\n");
        for (int i = 0; i < 500; i++) {
            // Values alternate between 100 and 300, so each averaged pair gives 200. Times step by
            // one second from 01:00:00, so row 498 is at 01:08:18.
            rows.append(String.format("E,01:%02d:%02d.000,%d,10,20,30,\n", i / 60, i % 60, i % 2 == 0 ? 100 : 300));
        }
        File dir = new File(app.getExternalFilesDir(null), "graph");
        dir.mkdirs();
        File csv = new File(dir, "Entity_1.csv");
        Files.write(csv.toPath(), rows.toString().getBytes());
        graph(csv);

        List<String> averaged = Files.readAllLines(new File(dir, "Entity_1avg.csv").toPath());
        // The header plus 250 averaged rows. Each pair keeps its first row's time, so the last
        // pair, rows 498 and 499, is stamped 01:08:18.
        assertEquals(251, averaged.size());
        assertEquals("H,01/02/21 03:04:05 PM,0,0,,,", averaged.get(0));
        assertEquals("E,01:00:00.000,200,10,20,30,", averaged.get(1));
        assertEquals("E,01:08:18.000,200,10,20,30,", averaged.get(250));
        String html = read(new File(dir, "lastGraph.htm"));
        // Every chart point is an average, so no raw 300 reaches the chart.
        assertEquals(250, count(html, "{v:200}"));
        assertEquals(0, count(html, "{v:300}"));
    }

    @Test
    public void withFlashTheChartTakesDatesAndTheAxes() throws Exception {
        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        flash.versionName = "11.1";
        shadowOf(app.getPackageManager()).installPackage(flash);
        File csv = new File(app.getExternalFilesDir(null), "Entity_2.csv");
        // One header carrying 01/02/21 and one reading with the values 57, -10, 20 and 50.
        Files.write(csv.toPath(), "H,01/02/21 03:04:05 PM,0,0,,,\nE,03:04:06.250,57,-10,20,50,\n".getBytes());
        graph(csv);
        String html = read(new File(csv.getParent(), "lastGraph.htm"));
        // The date comes from the header and the time from the row; months in the script's Date
        // count from zero, so month 01 is written as 0.
        assertTrue(html, html.contains("var rows = [{c:[{v:new Date(2021,0,2,3,4,6,0)},{v:57},{v:-10},{v:20},{v:50}]}];"));
        // The range is 0 to 57, even though one axis reads -10.
        assertTrue(html.contains("var range = [0,57];"));
    }
}
