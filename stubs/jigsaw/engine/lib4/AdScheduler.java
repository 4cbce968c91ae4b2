/*
 * Stand-in for the ad service's scheduler: the base params it sends and the alarm that runs the
 * report again later.
 */
package jigsaw.engine.lib4;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class AdScheduler {

    static List buildParams(Context context) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("package", context.getPackageName()));
        return params;
    }

    static void scheduleRestart(Context context, long delay) {
        Intent intent = new Intent(context, PicS.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pending);
    }
}
