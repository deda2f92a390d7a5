package com.velrizo.base.lbs.vm;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.velrizo.base.lbs.model.AMapModel;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.editevent.view.PoiItemView;
import com.velrizo.editevent.vm.IRcmdListVM;
import com.velrizo.editevent.vm.PoiItemViewModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Place recommendations under a location input: the places found for the typed text, or the
 * places picked before while the text is empty. A click on a place goes to the click listeners.
 */
public class LocationRcmdListVM extends IRcmdListVM {

    public interface OnPoiItemClickListener {
        void onPoiItemClick(PoiModel model);
    }

    private final AMapModel aMapModel;
    /**
     * The adapter holds this list, so it is refilled in place.
     */
    private final List<PoiItemViewModel> items = new ArrayList<>();
    private final Set<OnPoiItemClickListener> clickListeners = new LinkedHashSet<>();
    private RecyclerView.Adapter listAdapter;
    private String lastQuery;

    private final OnPoiItemClickListener itemClickListener = new OnPoiItemClickListener() {
        @Override
        public void onPoiItemClick(PoiModel model) {
            for (OnPoiItemClickListener listener : new ArrayList<>(clickListeners)) {
                listener.onPoiItemClick(model);
            }
        }
    };

    public LocationRcmdListVM(AMapModel aMapModel) {
        this.aMapModel = aMapModel;
        textChangedListener = new TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                search(text);
            }
        };
    }

    public RecyclerView.Adapter createListAdapter() {
        return new SingleTypeAdapter<>(ApplicationUtils.getAppContext(), items, PoiItemView.class);
    }

    public void setListAdapter(RecyclerView.Adapter adapter) {
        listAdapter = adapter;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return listAdapter;
    }

    /**
     * Replaces all click listeners with this one.
     */
    public void setOnPoiItemClickListener(OnPoiItemClickListener listener) {
        clickListeners.clear();
        addOnPoiItemClickListener(listener);
    }

    public void addOnPoiItemClickListener(OnPoiItemClickListener listener) {
        if (listener != null) {
            clickListeners.add(listener);
        }
    }

    public void removeOnPoiItemClickListener(OnPoiItemClickListener listener) {
        clickListeners.remove(listener);
    }

    /**
     * Shows the places found for keyword; an empty keyword shows the history. Results of an older
     * keyword that arrive late are dropped.
     */
    public void search(final String keyword) {
        lastQuery = keyword;
        if (TextUtils.isEmpty(keyword)) {
            setPois(aMapModel.getHistory());
            return;
        }
        aMapModel.searchPoi(keyword, new AMapModel.OnPoiSearchBizListener() {
            @Override
            public void onPoiSearchResult(List<PoiModel> models) {
                if (TextUtils.equals(keyword, lastQuery)) {
                    setPois(models);
                }
            }

            @Override
            public void onPoiSearchError(int code) {
                if (TextUtils.equals(keyword, lastQuery)) {
                    setPois(null);
                }
            }
        });
    }

    private void setPois(List<PoiModel> pois) {
        items.clear();
        if (pois != null) {
            for (int i = 0; i < pois.size(); i++) {
                items.add(new PoiItemViewModel(pois.get(i), 0, itemClickListener));
            }
        }
        release();
    }

    /**
     * Runs the last search again, so the list matches the input.
     */
    @Override
    public void refresh() {
        search(lastQuery);
    }

    @Override
    public void release() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
