/*
 * A DetailNewStyleItemViewModel that can be built only from an icon resource, a title and a click
 * listener, so its icon is always the gray-tinted resource provider.
 */
package com.velrizo.detail.vm;

import android.view.View;

public class DetailNewStyleLinkItemViewModel extends DetailNewStyleItemViewModel {
    public DetailNewStyleLinkItemViewModel(int iconResId, CharSequence title, View.OnClickListener clickListener) {
        super(iconResId, title, clickListener);
    }
}
