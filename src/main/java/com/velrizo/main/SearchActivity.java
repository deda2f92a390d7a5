/*
 * Builds a search screen in code, with an input above a list. Each edit reruns the search
 * synchronously on the trimmed text, refills results and mirrors their titles into the adapter. A
 * tap looks up the full event for that result and opens its detail page.
 */
package com.velrizo.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velrizo.base.BaseActivity;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.FtsEventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored events by text (CalendarManager.searchEvents) and opens the tapped result
 * in its detail page.
 */
public class SearchActivity extends BaseActivity {

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    private EditText input;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's titles, so a list position indexes straight into it.
     */
    private final List<FtsEventModel> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("搜索日程");
        input.setSingleLine(true);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the space left below the input.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including an empty query after trimming; what searchEvents
                // returns for that query decides what the list shows.
                search(s.toString().trim());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(results.get(position));
            }
        });
    }

    private void search(String query) {
        // results is refilled before the adapter, so the two agree by the time a tap can arrive.
        results.clear();
        results.addAll(CalendarManager.getInstance().searchEvents(query));
        adapter.clear();
        for (FtsEventModel event : results) {
            adapter.add(event.getTitle());
        }
        adapter.notifyDataSetChanged();
    }

    private void openResult(FtsEventModel result) {
        CalendarEventModel event = CalendarManager.getInstance().getEvent(result.getEventId());
        // A result whose event can no longer be loaded is ignored without feedback.
        if (event == null) {
            return;
        }
        // DetailActivity takes both an event and an instance, and this instance is filled only
        // from the event's stored id, start, end and title.
        CalendarInstance instance = new CalendarInstance();
        instance.eventId = event.id;
        instance.beginTime = event.startTime;
        instance.endTime = event.endTime;
        instance.title = event.title;
        DetailActivity.start(this, event, instance, EnterDirection.BOTTOM2TOP);
    }
}
