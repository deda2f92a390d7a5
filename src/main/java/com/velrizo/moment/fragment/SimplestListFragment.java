/*
 * Builds a full-size RecyclerView on the first createContentView call and returns that same
 * instance on every later call. Its background is set to a random colour.
 */
package com.velrizo.moment.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.BaseFragment;

import java.util.Random;

@Deprecated
public class SimplestListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    @Override
    public View createContentView(LayoutInflater inflateer, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (recyclerView != null) {
            return recyclerView;
        }

        recyclerView = new RecyclerView(inflateer.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // nextInt(Integer.MAX_VALUE) is never negative, so the alpha byte of the ARGB colour stays
        // between 0 and 127, which makes the background at least partly transparent.
        recyclerView.setBackgroundColor(new Random().nextInt(Integer.MAX_VALUE));
        return recyclerView;
    }
}
