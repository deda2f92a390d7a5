/*
 * Returns a RecyclerView adapter with no items. Because the count is zero, its null view holder
 * and empty bind method are not expected to run.
 */
package com.velrizo.base.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class EmptyUtils {

	public static RecyclerView.Adapter createEmptyAdapter() {
		return new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return null;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			}

			@Override
			public int getItemCount() {
				return 0;
			}
		};
	}

}
