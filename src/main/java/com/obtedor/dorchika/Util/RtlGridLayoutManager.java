package com.obtedor.dorchika.Util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

// A grid laid out from right to left, whatever the phone's language.
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
