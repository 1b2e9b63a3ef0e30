/* Stand-in for zhy base-adapter (com.zhy.adapter), which no registry serves: a RecyclerView adapter of one item layout. */
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int layoutId() {
        return mLayoutId;
    }
}
