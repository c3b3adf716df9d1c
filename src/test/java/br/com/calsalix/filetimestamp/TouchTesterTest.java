/*
 * Unit tests of the shell commands TouchTester builds, run against a bare Robolectric Activity.
 * buildCommand maps a numeric touch type to one command syntax for the given date and path, less
 * any offset saved under "dif". rebuildCommand builds a corrected command from the target time and
 * the time a file actually got.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.calsalix.files.ActivityHelper;

import static org.junit.Assert.assertEquals;

public class TouchTesterTest extends AppTest {

    /**
     * Parses in the default zone, so the expected strings below show the same wall-clock fields as
     * the input text.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    @Test
    public void commandForEachTouchTypeLessTheSavedOffset() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        TouchTester tester = new TouchTester(host);
        Date date = date("2017-02-02 11:59:59");

        // Type 1 passes whole epoch seconds, so integer division drops the milliseconds.
        assertEquals("touch -t " + date.getTime() / 1000 + " '/f'", tester.buildCommand(date, 1, "/f"));
        // Types 2 to 7 use different -t and -d date syntaxes, 13 runs type 3's form through
        // busybox, 66 runs type 6's form from DEVICE_DIR, and 0 and 8 return fixed text instead of
        // a command; each command single-quotes the path.
        assertEquals("touch -t 20170202.115959 '/f'", tester.buildCommand(date, 2, "/f"));
        assertEquals("touch -d 2017-02-02T11:59:59.00 '/f'", tester.buildCommand(date, 3, "/f"));
        assertEquals("touch -d 20170202.115959 '/f'", tester.buildCommand(date, 4, "/f"));
        assertEquals("touch -d '2017-02-02 11:59:59' '/f'", tester.buildCommand(date, 5, "/f"));
        assertEquals("touch -t 201702021159.59 '/f'", tester.buildCommand(date, 6, "/f"));
        assertEquals("touch -t 201702021159 '/f'", tester.buildCommand(date, 7, "/f"));
        assertEquals("busybox touch -d 2017-02-02T11:59:59.00 '/f'", tester.buildCommand(date, 13, "/f"));
        assertEquals(DEVICE_DIR + "/touch -t 201702021159.59 '/f'", tester.buildCommand(date, 66, "/f"));
        assertEquals("Touch not found - Pog", tester.buildCommand(date, 0, "/f"));
        assertEquals("Touch not run perfectly - Pog", tester.buildCommand(date, 8, "/f"));

        // A saved dif of 3600000 ms, one hour, is subtracted, so 11:59:59 becomes 10:59:59.
        new ActivityHelper(host).saveLong("dif", 3600000L);
        assertEquals("touch -d 2017-02-02T10:59:59.00 '/f'", tester.buildCommand(date, 3, "/f"));
    }

    @Test
    public void rebuildMirrorsAMissWithinOneDay() throws Exception {
        TouchTester tester = new TouchTester(Robolectric.buildActivity(Activity.class).get());
        Date target = date("2019-03-15 10:00:00");

        // The target moves against the miss: landing 2 minutes late gives 09:58:00, and landing 1
        // second early gives 10:00:01. No miss, or a miss of a full day either way, gives an empty
        // string.
        assertEquals("touch -d 2019-03-15T09:58:00.00 '/f'", tester.rebuildCommand(target, date("2019-03-15 10:02:00"), 3, "/f"));
        assertEquals("touch -d 2019-03-15T10:00:01.00 '/f'", tester.rebuildCommand(target, date("2019-03-15 09:59:59"), 3, "/f"));
        assertEquals("", tester.rebuildCommand(target, target, 3, "/f"));
        assertEquals("", tester.rebuildCommand(target, date("2019-03-16 10:00:00"), 3, "/f"));
        assertEquals("", tester.rebuildCommand(target, date("2019-03-14 10:00:00"), 3, "/f"));
    }
}
