/*
 * Schedules an exact, idle-exempt wake-up alarm that broadcasts to a given receiver class some
 * minutes from now. One variant fires after the plain delay. The other pushes the time into a
 * 07:00 to 17:00 window on weekdays, moving weekend and after-hours times to 07:00 on the next
 * weekday. Both use request code 1001 with FLAG_UPDATE_CURRENT, so a new call for the same class
 * replaces the earlier pending alarm.
 */
package za.co.melsania.genesissystems.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleNextMin(Context context, int minutes, Class<?> cls) {
        try {
            // 60000L makes the product a long, so a large minute count does not overflow int; 5
            // minutes gives now plus 300000 ms.
            long triggerAt = System.currentTimeMillis() + 60000L * minutes;

            Intent intent = new Intent(context, cls);
            // An intent for the same class with request code 1001 matches an existing
            // PendingIntent, which is updated instead of duplicated; newer Android releases
            // require a mutability flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1001,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // setExactAndAllowWhileIdle fires even in Doze; RTC_WAKEUP uses wall-clock time and
            // wakes the device.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "AlarmScheduler ERROR:" + ex.getMessage());
        }
    }

    public static void scheduleNext(Context context, int minutes, Class<?> cls) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over hours and days, so 23:50 plus 20 minutes becomes 00:10 the
            // next day.
            calendar.add(Calendar.MINUTE, minutes);

            adjustToValidTime(calendar); // Ensure it's within 7AM–5PM on weekdays

            Intent intent = new Intent(context, cls);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1001,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "AlarmScheduler ERROR:" + ex.getMessage());
        }
    }

    /**
     * Changes calendar in place and keeps the fields these rules do not touch, such as
     * milliseconds. Example: Friday 16:50 plus 15 minutes gives Friday 17:05; hour 17 meets the
     * after-hours check, the date moves to Saturday, the loop steps on to Monday, and the time
     * becomes 07:00:00.
     */
    private static void adjustToValidTime(Calendar calendar) {
        try {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

            // If it's Saturday (7), set to Monday 7AM
            if (dayOfWeek == Calendar.SATURDAY) {
                calendar.add(Calendar.DATE, 2); // Move to Monday
                setToStartOfDay(calendar);
            }
            // If it's Sunday (1), set to Monday 7AM
            else if (dayOfWeek == Calendar.SUNDAY) {
                calendar.add(Calendar.DATE, 1); // Move to Monday
                setToStartOfDay(calendar);
            }
            // Read again after a weekend move, which already set 07:00, so neither later check
            // fires in that case.
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

            // If time is before 7AM, set to today 7AM
            if (hourOfDay < 7) {
                setToStartOfDay(calendar);
            }

            // If time is after 5PM (17:00), move to next working day at 7AM
            if (hourOfDay >= 17) {
                calendar.add(Calendar.DATE, 1);
                // Skips Saturday and Sunday, so a Friday evening lands on Monday.
                while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    calendar.add(Calendar.DATE, 1);
                }
                setToStartOfDay(calendar);
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "AlarmScheduler ERROR:" + ex.getMessage());
        }
    }

    private static void setToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 7);  // 7AM
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }
}
