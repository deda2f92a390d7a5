/*
 * Contract a map screen exposes to its view model: camera moves, markers, map refresh, the search
 * field and its results, and its activity, which getHostActivity returns by default.
 */
package com.velrizo.base.lbs.ui.abs;

import android.app.Activity;
import android.widget.EditText;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public interface IAMapUI <T extends IViewModel> extends IUI<T> {
    void moveCamera(double lat, double lon);

    void addMarker(double lat, double lon);

    void refreshMap();

    EditText getSearchEditText();

    void clearMarkers();

    void dismissSearchResult();

    Activity getActivity();

    default Activity getHostActivity() {
        return getActivity();
    }
}
