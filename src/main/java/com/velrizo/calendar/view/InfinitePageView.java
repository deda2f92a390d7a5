/*
 * Wraps a page's content view in a vertical LinearLayout that fills its parent, so the pager keeps
 * a stable container while the content inside it can be swapped.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class InfinitePageView {

    private LinearLayout container;

    private View content;
    
    public InfinitePageView(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        container.setLayoutParams(param);
    }

    public View getContainer() {
        return container;
    }

    public void setContent(View content) {
        this.content = content;

        container.addView(content);
    }

    public View getContent() {
        return content;
    }

    /**
     * Detaches the content from the container but keeps the content reference, which the adapter's
     * shift methods read to move that view to another page.
     */
    public void clearContent() {
        container.removeAllViews();
    }
}
