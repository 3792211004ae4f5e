// Stand-in for MarqueeView (com.xj.marqueeview, not served): only the members this app calls, plus what MarqueeView needs to show items.
package com.xj.marqueeview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Makes one view per data item for a MarqueeView and reports clicks on them. */
public abstract class MultiItemTypeAdapter<T> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected Context mContext;
    protected List<T> datas;
    private OnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The layout of the item at position. */
    protected abstract int getItemLayoutId(int position);

    public abstract void convert(ViewHolder holder, T item, int position);

    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /** Inflates and fills the item view; a click on it goes to the listener set at that time. */
    public View getItemView(ViewGroup parent, final int position) {
        View itemView = LayoutInflater.from(mContext).inflate(getItemLayoutId(position), parent, false);
        convert(new ViewHolder(itemView), datas.get(position), position);
        itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, v);
            }
        });
        return itemView;
    }
}
