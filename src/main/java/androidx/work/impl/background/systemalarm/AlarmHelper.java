/*
 * Schedules and cancels exact wake-up alarms that send a delay-met command intent for one work
 * spec to a service. setAlarm looks up the system id stored for the work spec and cancels and
 * re-arms under it, or allocates a new id through the database and stores the mapping first. That
 * id is the PendingIntent request code, so setExactAlarm and cancelAlarm refer to one alarm only
 * when both are given the same id and work spec.
 */
package androidx.work.impl.background.systemalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.Logger;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemalarm.CommandHandler;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.utils.IdGenerator;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AlarmHelper {

    public static final String TAG = Logger.tagWithPrefix("Alarms");

    public static void setAlarm(
            @NonNull Context context,
            @NonNull WorkManagerImpl workManager,
            @NonNull String workSpecId,
            long triggerAtMillis) {

        // Reuse the stored system id if present, otherwise allocate and store a new one.
        SystemIdInfoDao systemIdInfoDao = workManager.getWorkDatabase().systemIdInfoDao();

        SystemIdInfo systemIdInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
        if (systemIdInfo != null) {
            // Cancel then re-arm under the stored id, so the work spec keeps one request code
            // across reschedules.
            cancelAlarm(context, workSpecId, systemIdInfo.systemId);

            setExactAlarm(context, workSpecId, systemIdInfo.systemId, triggerAtMillis);
        } else {
            IdGenerator idGenerator = new IdGenerator(workManager.getWorkDatabase());
            int alarmId = idGenerator.nextAlarmManagerId();
            // The mapping is stored before the alarm is set, so a later setAlarm or cancelAlarm
            // for this work spec finds the same id.
            systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, alarmId));

            setExactAlarm(context, workSpecId, alarmId, triggerAtMillis);
        }
    }

    public static void setExactAlarm(
            @NonNull Context context,
            @NonNull String workSpecId,
            int alarmId,
            long triggerAtMillis) {
        // If getSystemService returns null, no alarm is set and nothing is reported.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context,
                        alarmId,
                        CommandHandler.createDelayMetIntent(context, workSpecId),
                        PendingIntent.FLAG_ONE_SHOT);

        if (alarmManager != null) {
            // RTC_WAKEUP reads triggerAtMillis as wall-clock milliseconds since the epoch and
            // wakes the device to deliver; setExact asks for delivery at that time rather than in
            // a batched window.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public static void cancelAlarm(
            @NonNull Context context,
            @NonNull String workSpecId,
            int alarmId) {

        // FLAG_NO_CREATE only looks up an existing PendingIntent; FLAG_ONE_SHOT is part of its
        // identity, so it must match setExactAlarm's flags.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context,
                        alarmId,
                        CommandHandler.createDelayMetIntent(context, workSpecId),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);

        // A null PendingIntent means no matching intent exists for this id and work spec, so there
        // is nothing to cancel.
        if (pendingIntent != null && alarmManager != null) {
            Logger.get().debug(
                    TAG,
                    String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)",
                            workSpecId, alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }
}
