// Stand-in for MarqueeView (com.xj.marqueeview, not served): only the members this app calls.
package com.xj.marqueeview.base;

import android.content.Context;

import java.util.List;

/** An adapter whose items all use one layout. */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return layoutId;
    }
}
