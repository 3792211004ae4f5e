package cn.kt.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import cn.kt.baselib.adapter.util.ViewHolder;

/**
 * RecyclerView 通用 adapter（Java 写法，onBind 的 data 可按可空或非空重写）
 * 与 BaseRecyclerAdapter 相同的数据操作：setData 替换、addData 追加、deleteItem 删除，
 * 每次变化都回调 isDataNull 设置的监听并刷新列表。
 * 可设置一个头部 View（setHeaderView / removeHeaderView），显示在所有条目之前；
 * onBind、点击回调、getItemData 的 position 都是数据的下标，不含头部。
 */
public abstract class HFRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_ITEM = 0;

    public List<T> mData;
    private int mLayoutId;
    protected BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private Function1<? super Boolean, Unit> mDataNullListener;
    private Context mContext;
    private View mHeaderView;

    public HFRecyclerAdapter(List<T> mData, @LayoutRes int layoutId) {
        this.mData = mData;
        this.mLayoutId = layoutId;
    }

    /**
     * 第一个 ViewHolder 创建后才有值
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 设置数据源，null 时清空
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataNull();
        notifyDataSetChanged();
    }

    /**
     * 追加数据源（复制到新列表，不修改原列表），null 时不变
     */
    public void addData(List<T> data) {
        if (data != null) {
            List<T> list = new ArrayList<>(mData);
            list.addAll(data);
            mData = list;
        }
        notifyDataNull();
        notifyDataSetChanged();
    }

    /**
     * 将数据源清空
     */
    public void setDataNull() {
        mData = new ArrayList<>();
        notifyDataNull();
        notifyDataSetChanged();
    }

    /**
     * 删除条目
     */
    public void deleteItem(Integer pos) {
        if (pos != null && pos >= 0 && pos < mData.size()) {
            List<T> list = new ArrayList<>(mData);
            list.remove((int) pos);
            mData = list;
        }
        notifyDataNull();
        notifyDataSetChanged();
    }

    /**
     * 获取条目数据内容，越界时为 null
     */
    public T getItemData(int position) {
        if (position < 0 || position >= mData.size()) return null;
        return mData.get(position);
    }

    /**
     * 设置头部 View（替换之前的头部）
     */
    public void setHeaderView(View headerView) {
        if (mHeaderView == headerView) return;
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * 移除头部 View（不是当前头部时不变）
     */
    public void removeHeaderView(View headerView) {
        if (mHeaderView == null || mHeaderView != headerView) return;
        mHeaderView = null;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER) {
            // The header sits in a fresh frame per holder, so a holder that RecyclerView still
            // keeps from before never shares the header with the new one.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(frame);
        }
        if (mLayoutId <= 0) {
            mLayoutId = android.R.layout.simple_list_item_1;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public abstract void onBind(ViewHolder holder, int position, T data);

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (mHeaderView != null && mHeaderView.getParent() != frame) {
                if (mHeaderView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
                }
                frame.removeAllViews();
                frame.addView(mHeaderView);
            }
            return;
        }
        int index = position - getHeaderCount();
        initItemClickListener(holder, index);
        onBind(holder, index, mData.get(index));
    }

    @Override
    public int getItemCount() {
        return mData.size() + getHeaderCount();
    }

    /**
     * 设置点击监听事件
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 设置点击监听事件（lambda：view, position）
     */
    public void setOnItemClickListener(final Function2<? super View, ? super Integer, Unit> listener) {
        this.mOnItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.invoke(view, position);
            }
        };
    }

    /**
     * 点击监听事件设置：点击整个条目时回调当前绑定的位置
     */
    public void initItemClickListener(final ViewHolder holder, final int position) {
        if (holder == null) return;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    /**
     * 设置数据是否为空的监听，并立即回调当前状态
     */
    public void isDataNull(Function1<? super Boolean, Unit> listener) {
        this.mDataNullListener = listener;
        notifyDataNull();
    }

    private void notifyDataNull() {
        if (mDataNullListener != null) mDataNullListener.invoke(mData.isEmpty());
    }
}
