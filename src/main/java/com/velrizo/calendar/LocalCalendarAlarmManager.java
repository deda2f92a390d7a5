/*
 * Sets local reminder alarms for calendar events through AppAlarmManager, delivered to
 * EventAlarmBroadcastReceiver with a Bundle of the event fields. Each alarm is keyed by an id
 * string built from event id, begin and alarm time, so cancel can rebuild the key that schedule
 * used. Ids are kept in scheduledAlarmIds and rewritten to default shared preferences as a JSON
 * array on every change; the constructor reloads them, so cancelAll also reaches alarms recorded
 * in an earlier process. cancelAll sweeps on a background task, and the cancelingAll flag makes
 * schedule and cancel return early while it runs.
 */
package com.velrizo.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.account.AccountManager;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.alarm.AppAlarmManager;
import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.calendar.broadcast.EventAlarmBroadcastReceiver;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*
我们所做的就是订立本地闹钟
1.我们在schedule之后就记录
2.在cancel后就清理对应记录
3.在cancel_all后就全盘清理
 */
public class LocalCalendarAlarmManager implements LocalCalendarAlarmInterface {

    /**
     * Bundle keys under which schedule stores the event fields handed to the alarm.
     */
    public static final String KEY_TITLE="title";
    public static final String KEY_EVENT_ID="event_id";
    public static final String KEY_BEGIN="begin";
    public static final String KEY_END="end";
    public static final String KEY_IS_ALLDAY="is_allday";
    public static final String KEY_MINUTES="minutes";

    private static final String TAG="LocalAlarmManager";
    private static final String SCHEDULED_ALARMS_KEY="scheduled_alarms";

    private Context context;
    /**
     * Not deduplicated: scheduling the same triple twice adds its id twice, and one cancel removes
     * only one copy.
     */
    private ArrayList<String> scheduledAlarmIds=new ArrayList<>();
    /**
     * While true, schedule, cancel and recordScheduledAlarm do nothing.
     */
    private boolean cancelingAll;

    /**
     * Loading here means ids saved by a previous run are known before any schedule or cancel call.
     */
    public LocalCalendarAlarmManager(Context context) {
        this.context=context;
        loadScheduledAlarmsFromSp();
    }

    @NoProguard
    @Override
    public void schedule(final long eventId,final String title,int isAllDay, final long begin,final long end,final long alarmTime, final int minutes) {

        AppDebugLog.logAlarm("schedule() called with: eventId = [" + eventId + "], title = [" + title + "], isAllDay = [" + isAllDay + "], begin = [" + begin + "], end = [" + end + "], alarmTime = [" + alarmTime + "], minutes = [" + minutes + "]");

        // When logged out or during a cancel-all sweep, nothing is recorded or scheduled.
        if(cancelingAll|| !AccountManager.isLoggedIn(context))
        {
            return;
        }

        Bundle params=new Bundle();
        params.putString(KEY_TITLE,title);
        params.putLong(KEY_EVENT_ID,eventId);
        params.putLong(KEY_BEGIN,begin);
        params.putLong(KEY_END,end);
        params.putInt(KEY_IS_ALLDAY,isAllDay);
        params.putInt(KEY_MINUTES,minutes);

        String idStr=buildIdStr(eventId, begin, alarmTime);

        Log.d(TAG, "schedule() called with: idStr = [" + idStr + "]");

        // The id is recorded before the alarm is set, so a sweep that starts afterwards will find
        // and cancel it; a false result means a sweep was running and no alarm is set.
        boolean success=recordScheduledAlarm(idStr, true);

        AppDebugLog.logAlarm("schedule() called with: eventId = [" + eventId + "], title = [" + title + "], isAllDay = [" + isAllDay + "], begin = [" + begin + "], end = [" + end + "], alarmTime = [" + alarmTime + "], minutes = [" + minutes + "], pass 1");


        // Login is checked a second time; if it fails here the id stays recorded but no alarm is
        // set.
        if(success&& AccountManager.isLoggedIn(context))
        {
            AppAlarmManager.scheduleAlarm(context, EventAlarmBroadcastReceiver.class,alarmTime,params,idStr);
            AppDebugLog.logAlarm("schedule() called with: eventId = [" + eventId + "], title = [" + title + "], isAllDay = [" + isAllDay + "], begin = [" + begin + "], end = [" + end + "], alarmTime = [" + alarmTime + "], minutes = [" + minutes + "], scheduled success!");
        }


    }

    @Override
    @NoProguard
    public void cancel(long eventId, String title, long begin, long alarmTime) {

        if(cancelingAll)return;

        String idStr=buildIdStr(eventId, begin, alarmTime);

        // Removal reports true even when the id was not in the list, so the system alarm is
        // cancelled whenever no sweep is running.
        boolean success=recordScheduledAlarm(idStr,false);

        if(success)
        {
            cancelAlarm(idStr);
        }

        AppDebugLog.logAlarm("cancel() called with: eventId = [" + eventId + "], title = [" + title + "], begin = [" + begin + "], alarmTime = [" + alarmTime + "]");


    }

    private void cancelAlarm(String idStr) {

        AppDebugLog.logAlarm("doCancel() called with: idStr = [" + idStr + "]");

        AppAlarmManager.cancelAlarm(context, EventAlarmBroadcastReceiver.class, idStr);

    }

    @NonNull
    private String buildIdStr(long zxId, long begin, long alarmTime) {
        // The same triple always yields the same id, which lets cancel match schedule. For
        // example, eventId 7, begin 1000 and alarmTime 900 give "Velrizo71000900".
        return "Velrizo"+Long.toString(zxId)+Long.toString(begin)+Long.toString(alarmTime);
    }

    @NoProguard
    @Override
    public void cancelAll() {


        // The sweep runs off the calling thread; cancelAll returns before any alarm is cancelled.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                cancelAllAlarms();
                return null;
            }
        }.execute();


    }

    /**
     * Synchronized with recordScheduledAlarm, so no id is added or removed during the sweep.
     */
    synchronized private void cancelAllAlarms() {

        // Set before the sweep so schedule and cancel calls from other threads return early until
        // it ends.
        cancelingAll=true;

        AppDebugLog.logAlarm("CANCEL ALL");

        // The persisted copy is emptied first; scheduledAlarmIds is emptied after the sweep.
        clearSavedAlarms();

        // Each id is cancelled with the same receiver class and id string that schedule passed to
        // AppAlarmManager.
        for (String idStr :
                scheduledAlarmIds) {

            cancelAlarm(idStr);

        }

        scheduledAlarmIds.clear();

        cancelingAll=false;

        AppDebugLog.logAlarm("CANCEL ALL finished");
    }

    private void loadScheduledAlarmsFromSp() {

        // A missing key reads as the empty string, which leaves the list empty.
        String alarmsJsonStr=SharedPreferencesManager.getDefaultPreferences().getString(SCHEDULED_ALARMS_KEY, "");

        if(!TextUtils.isEmpty(alarmsJsonStr)) {

            JSONArray array=null;
            try {
                array=new JSONArray(alarmsJsonStr);
            }
            catch(JSONException e) {

                e.printStackTrace();

                CrashUtils.logExceptionWithMessage("从SP中读取已Scheduled的闹钟数据，String转换为JsonArray出错",e);

            }


            if(array!=null) {

                AppDebugLog.logAlarm("loadScheduledAlarmsFromSP() called with: ");

                int size=array.length();

                for(int i=0;i<size;i++) {

                    String alarmId=array.optString(i);

                    if(alarmId!=null)
                        scheduledAlarmIds.add(alarmId);

                }
            }

        }

    }

    private void clearSavedAlarms() {
        // The empty string is what loadScheduledAlarmsFromSp treats as having no saved ids.
        SharedPreferencesManager.getDefaultPreferences().putString(SCHEDULED_ALARMS_KEY,"");
    }

    synchronized private boolean recordScheduledAlarm(String idStr, boolean add) {

        // A false return tells schedule and cancel to skip their alarm call.
        if(idStr==null||cancelingAll)return false;

        if(add) {
            scheduledAlarmIds.add(idStr);
        }
        else {
            scheduledAlarmIds.remove(idStr);
        }

        AppDebugLog.logAlarm("recordScheduledAlarm() called with: idStr = [" + idStr + "], add = [" + add + "], current size = [" + scheduledAlarmIds.size() + "]");

        // The whole list is rewritten on each change; for example, starting from an empty list,
        // scheduling event 7 with begin 1000 and alarm time 900 stores ["Velrizo71000900"].
        SharedPreferencesManager.getDefaultPreferences().putString(SCHEDULED_ALARMS_KEY,new JSONArray(scheduledAlarmIds).toString());

        return true;
    }
}
