/*
 * Shows the attendees of one calendar event instance in a list, under a header tinted with the
 * event colour. onCreateView binds the views, then loadData reads the event, instance and colour
 * from the fragment arguments, filters and sorts the attendees and attaches the inner adapter;
 * after that the listeners are attached and the status labels are loaded. The adapter reads the
 * fragment's attendees list, editMode flag, editable flag and statusNames array directly, so these
 * fields are shared state between the two classes. The edit button sets editMode and refreshes the
 * adapter so rows redraw with their check icons, and a check icon opens a confirmation dialog for
 * its row.
 */
package com.velrizo.editevent.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.Utils;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 日程参与人界面
 */
public class AttendeeFragment extends Fragment{

    ImageView saveButton;

    ImageView editButton; //编辑按钮

    ImageView cancelButton; //取消按钮

    FrameLayout backgroundLayout;

    RelativeLayout headerLayout;

    CircleImageView avatarImage;

    ListView attendeeList;

    RelativeLayout addAttendeeLayout;

    /**
     * Supplies the header avatar URL and the isOrganizer flag, which decides which header controls
     * stay visible and which attendees are listed.
     */
    private CalendarInstance instance;

    private CalendarEventModel eventModel;

    /**
     * Event colour from the arguments, used opaque on the header and at alpha 230 on the
     * background layout.
     */
    private int color;

    /**
     * getView hides every row's check icon while this is false, before the status switch decides
     * on it.
     */
    private boolean editable;

    /**
     * Filtered and sorted copy of the event's attendees; adapter positions index straight into it,
     * so the list and the adapter must change together.
     */
    ArrayList<CalendarAttendeeModel> attendees;

    /**
     * Only the edit button sets this; while true, rows with status 1, 3 or 4 show their check
     * icon.
     */
    boolean editMode = false;

    AttendeeListAdapter adapter;

    /**
     * Indexed directly by attendee status in getView, so every status value must be a valid index
     * into this array.
     */
    private String[] statusNames;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_attendee, container, false);

        // bindViews must run first, since loadData writes into the header, avatar and list views
        // it finds.
        bindViews(rootView);

        loadData();

        bindListeners();

        // The translucent background is turned on only from API 19 up; below that the layout keeps
        // its own visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            backgroundLayout.setVisibility(View.VISIBLE);
            // Alpha 230 of 255 makes the colour about 90% opaque, so 0xFF3366CC becomes
            // 0xE63366CC.
            backgroundLayout.setBackgroundColor(Color.argb(230, Color.red(color), Color.green(color), Color.blue(color)));
        }

        // getView reads this array, so it has to be set before the list first builds its rows.
        statusNames = getResources().getStringArray(R.array.ZXAttInstanceStatus);

        return rootView;
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // The keys read here must match the ones the caller put into the arguments.
        Bundle bundle = getArguments();

        eventModel = bundle.getParcelable("calendarEventModel");

        instance = bundle.getParcelable("calendarInstance");

        color = bundle.getInt("color");

        headerLayout.setBackgroundColor(color);

        // For an organizer this avatar is then replaced by the signed-in account's avatar, so
        // organizers always see their own picture.
        if (!TextUtils.isEmpty(instance.avatarUrl)) {
            //加载头像
            ImageLoader.getInstance().displayImage(instance.avatarUrl, avatarImage, DisplayUtil.avatarOptions);
        }

        // Organizers keep the edit button and lose the add-attendee row; everyone else loses the
        // edit button and keeps the add row.
        if (instance.isOrganizer) {
            ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getActivity()), avatarImage, DisplayUtil.avatarOptions);

            addAttendeeLayout.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        attendees = new ArrayList<>();

        // Type 2 attendees are dropped for everyone, and non-organizers also drop any status other
        // than 1. With no type 2 entries and statuses [0, 1, 2, 1], an organizer sees four rows
        // and a non-organizer two.
        for (CalendarAttendeeModel attendee : eventModel.attendees) {
            if (attendee.type == 2) {
                continue;
            }
            // 非创建者只显示状态为 1 的参与人
            if (!instance.isOrganizer) {
                if (attendee.status != 1) {
                    continue;
                }
            }
            attendees.add(attendee);
        }
        sortAttendees(attendees);

        // The application context is used for inflating rows and reading colours; the removal
        // dialog uses the activity instead.
        adapter = new AttendeeListAdapter(getActivity().getApplicationContext(), instance.isOrganizer);

        attendeeList.setAdapter(adapter);

        // A null divider removes the separator lines between rows.
        attendeeList.setDivider(null);
    }

    /**
     * 绑定控件
     * @param rootView
     */
    private void bindViews(View rootView) {
        backgroundLayout = (FrameLayout) rootView.findViewById(R.id.background_layout);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header);

        cancelButton = (ImageView) rootView.findViewById(R.id.iv_attendee_cancel);

        editButton = (ImageView) rootView.findViewById(R.id.iv_attendee_edit);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.iv_avatar);

        attendeeList = (ListView) rootView.findViewById(R.id.lv_attendee);

        addAttendeeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_attendee);

        saveButton = (ImageView) rootView.findViewById(R.id.iv_save_attendee);
    }

    /**
     * 监听事件
     */
    private void bindListeners() {
        // notifyDataSetChanged makes getView run again so the new editMode takes effect; edit and
        // cancel are hidden and save is shown.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入编辑模式
                editMode = true;

                adapter.notifyDataSetChanged();

                editButton.setVisibility(View.GONE);

                cancelButton.setVisibility(View.GONE);

                saveButton.setVisibility(View.VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // While a row is selected, focus goes to views inside the rows before the list; with
        // nothing selected, the list takes focus before its rows.
        attendeeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            }
        });
    }

    /**
     * 按状态排序，状态为 2 的排在最后，其余按状态值升序
     * 
     * @param attendees
     */
    public void sortAttendees(ArrayList<CalendarAttendeeModel> attendees) {
        // The comparator is raw, so both arguments are cast, and any element that is not a
        // CalendarAttendeeModel throws ClassCastException.
        Collections.sort(attendees, new Comparator() {

            public int compare(Object o1, Object o2) {
                return compareAttendees((CalendarAttendeeModel) o1, (CalendarAttendeeModel) o2);
            }

            public int compareAttendees(CalendarAttendeeModel a1, CalendarAttendeeModel a2) {
                // Status 2 always sorts last and two status-2 attendees compare equal;
                // Collections.sort is stable, so those keep their order. Statuses [2, 3, 0, 1] end
                // up as [0, 1, 3, 2].
                if (a1.status == 2 || a2.status == 2) {
                    if (a1.status == 2 && a2.status == 2) {
                        return 0;
                    }
                    return a1.status == 2 ? 1 : -1;
                }
                // The difference carries the sign of ascending order: 1 against 3 gives -2, so
                // status 1 comes first.
                return a1.status - a2.status;
            }
        });
    }

    /**
     * Builds rows straight from the fragment's attendees list; the organizer flag is stored as
     * passed in.
     */
    class AttendeeListAdapter extends BaseAdapter {

        Context context;

        boolean organizer;

        View.OnClickListener removeListener;

        public AttendeeListAdapter(Context context, boolean organizer) {
            this.context = context;
            this.organizer = organizer;

            // One listener instance serves the check icons of every row, and the row is worked out
            // from the clicked view.
            removeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check icon's parent's parent must be the ListView, so the icon has to be
                    // a direct child of the row's root view; getPositionForView then gives the
                    // index into attendees.
                    ListView listView = (ListView) v.getParent().getParent();
                    int position = listView.getPositionForView(v);
                    final CalendarAttendeeModel attendee = attendees.get(position);
                    final android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogView = inflater.inflate(R.layout.dialog_input_phone, null);
                    final TextView textContact = (TextView) dialogView.findViewById(R.id.text_contact);
                    final TextView textOk = (TextView) dialogView.findViewById(R.id.text_ok);
                    final TextView textCancel = (TextView) dialogView.findViewById(R.id.text_cancel);
                    // The custom layout is set after show(), because show() is what installs the
                    // dialog's own content, which would replace a layout set earlier.
                    final android.support.v7.app.AlertDialog dialog = adb.create();
                    dialog.show();
                    dialog.getWindow().setContentView(dialogView);
                    // The message is the same string resource on both sides of the attendee's
                    // name.
                    textContact.setText(getString(R.string.zx_remove_share_attendee) + attendee.name + getString(R.string.zx_remove_share_attendee));
                    textOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 选择确定
                            dialog.dismiss();
                        }
                    });
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 选择取消

                        }
                    });
                }
            };
        }

        @Override
        public int getCount() {
            return attendees.size();
        }

        @Override
        public Object getItem(int position) {
            return attendees.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change when the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                // With a null parent, layout parameters declared on the row's root element are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_attendee_info, null);
                holder = new ViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_sub_title);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CalendarAttendeeModel attendee = attendees.get(position);

            holder.nameText.setText(attendee.name);

            // 联系方式是邮箱或手机号时直接显示，其余非空的显示为外部人员
            if (Utils.isEmail(attendee.contact) || Utils.isValidPhoneNumber(attendee.contact)) {
                holder.subtitleText.setText(attendee.contact);
            } else if (!TextUtils.isEmpty(attendee.contact)) {
                holder.subtitleText.setText(getString(R.string.text_external_person));
            } else {
                holder.subtitleText.setText("");
            }

            holder.statusText.setText(statusNames[attendee.status]);

            // A null URL falls back to the default head image, which also clears a recycled row's
            // old avatar.
            if (attendee.avatarUrl != null) {
                ImageLoader.getInstance().displayImage(attendee.avatarUrl, holder.avatar, DisplayUtil.avatarOptions);
            } else {
                holder.avatar.setImageResource(R.drawable.default_head);
            }

            if (!editable) {
                holder.checkIcon.setVisibility(View.GONE);
            }

            // Status 0 uses black and gray text; statuses 1, 3 and 4 use black text, with a gray
            // status label for 1 and a different colour for 3 and 4, and show the check icon only
            // in edit mode; status 2 greys the whole row in the leave-department colour and hides
            // the icon.
            switch (attendee.status) {
                case 0:
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));
                    break;
                case 1:
                case 3:
                case 4:
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));
                    holder.statusText
                            .setTextColor(attendee.status == 1
                                    ? ContextCompat.getColor(context, R.color.text_normal_gray)
                                    : ContextCompat.getColor(context, R.color.text_nomask_color));
                    if (editMode) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE); // 隐藏；
                    }
                    break;
                case 2:
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.leave_department_color));
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.leave_department_color));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.leave_department_color));
                    holder.checkIcon.setVisibility(View.GONE); // 隐藏
                    break;
            }

            // The same shared listener is set again on each bind, so recycled rows keep working.
            holder.checkIcon.setOnClickListener(removeListener);

            return convertView;
        }

        /**
         * Caches the row's child views so getView finds them only once per inflated row.
         */
        class ViewHolder {
            CircleImageView avatar;
            TextView nameText;
            TextView subtitleText;
            TextView statusText;
            ImageView checkIcon;
        }
    }
}
