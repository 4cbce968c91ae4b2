/*
 * Launches the PicS activity under Robolectric with async tasks run inline, and checks what its
 * task reports. Log lines under the PicS tag record what was posted. A stored apikey gives exactly
 * one post and no alarm, and no apikey gives nothing. No active network gives no post and an alarm
 * half an hour ahead that relaunches PicS.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** SendUserInfoTask, started by the ad service's PicS as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class PicSTest {
    private Context context;

    @Before
    public void runTasksAtOnce() {
        // Runs each AsyncTask on the calling thread, so its result is ready when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    private void saveApikey() {
        // The key is stored as apikey in the private dataPrefs preferences, where PicS reads it.
        context.getSharedPreferences("dataPrefs", Context.MODE_PRIVATE).edit().putString("apikey", "k-42").commit();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void userInfoIsPostedWithTheApikey() {
        saveApikey();
        Robolectric.buildActivity(PicS.class).setup();
        // One log line per post, holding the form body that was sent.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PicS");
        assertEquals(1, logs.size());
        // The fields appear in this order, with the stored apikey as APIKEY.
        assertEquals("package=jigsaw.engine.lib4&model=user&action=setuserinfo&APIKEY=k-42&type=app", logs.get(0).msg);
        // A successful post leaves no retry scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void nothingIsPostedWithoutAnApikey() {
        Robolectric.buildActivity(PicS.class).setup();
        assertTrue(ShadowLog.getLogsForTag("PicS").isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void noNetworkRunsTheReportAgainInHalfAnHour() {
        saveApikey();
        // Clearing the active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long now = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(PicS.class).setup();
        assertTrue(ShadowLog.getLogsForTag("PicS").isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 30 * 60 * 1000 is 1,800,000 ms after the recorded time, with one second of tolerance for
        // the setup's own run time.
        assertEquals(now + 30 * 60 * 1000L, alarm.triggerAtTime, 1000);
        // The alarm's PendingIntent targets PicS itself.
        assertEquals(PicS.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
