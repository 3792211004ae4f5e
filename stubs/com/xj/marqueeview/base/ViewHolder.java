// Stand-in for MarqueeView (com.xj.marqueeview, not served): only the members this app calls, plus what MarqueeView needs to show items.
package com.xj.marqueeview.base;

import android.util.SparseArray;
import android.view.View;

/** Holds one item view and finds its children by id, remembering each lookup. */
public class ViewHolder {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
