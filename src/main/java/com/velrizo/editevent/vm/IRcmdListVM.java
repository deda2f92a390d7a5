package com.velrizo.editevent.vm;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.widget.RecommendListView;

/**
 * Base of the recommendation lists shown under the quick-edit input (people after "@", places
 * after "在"). The input's text goes through a TextWatcherFilter, which decides when the list
 * shows and which query reaches textChangedListener.
 */
public abstract class IRcmdListVM implements IViewModel {

    public interface TextChangedListener {
        void onTextChanged(String text);

        /**
         * A filter hands on the part of the input that is the query.
         */
        default void onQueryChanged(String query) {
            onTextChanged(query);
        }
    }

    public interface TextWatcherFilter {
        void filter(Editable s, TextChangedListener listener);
    }

    protected TextChangedListener textChangedListener;

    private RecommendListView listUi;

    /**
     * While muted, input changes are not passed on.
     */
    private boolean muted;

    public IRcmdListVM() {
    }

    @Override
    public IUI getUi() {
        return listUi;
    }

    @Override
    public void bindUi(IUI ui) {
        listUi = (RecommendListView) ui;
    }

    public void bindUi(RecommendListView ui) {
        listUi = ui;
    }

    public RecommendListView getListUi() {
        return listUi;
    }

    public abstract RecyclerView.Adapter getAdapter();

    /**
     * Every text change of the input runs through the filter while the list is not muted.
     */
    public void bindInput(EditText input, final TextWatcherFilter filter) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!muted && textChangedListener != null) {
                    filter.filter(s, textChangedListener);
                }
            }
        });
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void showList() {
        if (listUi != null) {
            listUi.setVisibility(View.VISIBLE);
        }
    }

    public void hideList() {
        if (listUi != null) {
            listUi.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the "no one to add" banner over the list.
     */
    public void showEmptyView() {
        if (listUi != null) {
            listUi.showAlert("没有可以添加的联系人");
        }
    }

    public void hideEmptyView() {
        if (listUi != null) {
            listUi.hideAlert();
        }
    }

    public void refresh() {
        release();
    }

    /**
     * The activity the list is shown in, or null before a list is bound.
     */
    public BaseActivity getActivity() {
        if (listUi == null) {
            return null;
        }
        Context context = listUi.getContext();
        while (context instanceof ContextWrapper && !(context instanceof BaseActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }
}
