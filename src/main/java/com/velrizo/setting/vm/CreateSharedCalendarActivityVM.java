/*
 * Specialises the shared-calendar edit screen for creating a new calendar, with a fixed title, no
 * delete label and its own updateCalendar. updateCalendar sends a new calendar to the server, then
 * saves the calendar and the members from the reply on a background task. After that it opens the
 * new calendar's detail page and finishes; on failure it shows an error dialog titled for
 * creation. The central progress indicator is shown before the request and dismissed on both
 * paths.
 */
package com.velrizo.setting.vm;

import com.velrizo.R;
import com.velrizo.base.CppObject;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarChannelMemberModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateSharedCalendarActivityVM extends EditSharedCalendarActivityVM {
    public CreateSharedCalendarActivityVM() {
        // Passes two null arguments and the blue event-type color to the shared edit base.
        super(null, null, ResUtils.getColor(R.color.event_type_blue));
    }

    @Override
    protected String getTitleText() {
        return "创建共享日历";
    }

    @Override
    public CharSequence getDeleteLabel() {
        return null;
    }

    @Override
    protected void updateCalendar(String name, String introduction, int color) {
        // The id is a random UUID with its dashes removed and lower-cased, giving 32 hex
        // characters, followed by the group calendar domain suffix.
        final CalendarChannelModel calendarChannelModel = new CalendarChannelModel(
                    UUID.randomUUID().toString().replace("-", "").toLowerCase() + "@group.calendar.example",
                    name, -1, true, "owner");
        // The chosen color int is converted with the inherited toHexColor; role 10 and type 1 are
        // fixed values for every created calendar.
        calendarChannelModel.setBackgroundColor(toHexColor(color));
        calendarChannelModel.setIntroduction(introduction);
        calendarChannelModel.setRole(10);
        calendarChannelModel.setType(1);

        getUi().showCentralProgress("");
        CalendarManager.getInstance().saveSharedCalendarChannelRequest(calendarChannelModel, new HttpCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // A reply without "members" saves the calendar with no members.
                JSONArray members = response.optJSONArray("members");
                final JSONArray array = members != null ? members : new JSONArray();
                new DBAsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        List<CalendarChannelMemberModel> memberModels = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                memberModels.add(new CalendarChannelMemberModel(object));
                            }
                        }
                        // created_at is copied before the local save; optString gives an empty
                        // string when the reply lacks it.
                        calendarChannelModel.setCreatedAt(response.optString("created_at"));
                        // Members are stored only when saving the calendar yields a valid pointer;
                        // otherwise the parsed members are dropped.
                        if (CppObject.isPtrValid(CalendarManager.getInstance().saveCalendarChannel(calendarChannelModel))) {
                            CalendarManager.getInstance().saveSharedCalendarChannelMembers(calendarChannelModel.getCalendarId(), memberModels);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // onPostExecute runs after the background save, so the detail screen
                        // starts only once the calendar and members have been written, and
                        // finishing closes the creation screen.
                        getUi().dismissCentralProgress();
                        SharedCalendarDetailActivity.start(
                                getUi(),
                                new SharedCalendarDetailActivityVM(calendarChannelModel)
                        );
                        getUi().finish();
                    }
                }.execute();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getUi().dismissCentralProgress();
                HttpErrorHandler.showErrorDialogWithTitle(getUi(), "创建失败", error);
            }
        });
    }
}
