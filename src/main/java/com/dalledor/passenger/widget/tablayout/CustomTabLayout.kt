/*
 * Horizontal scrolling tab strip that fills one LinearLayout with views from a CustomTabInterFace
 * and tracks a single selected tab. setAdapter builds every tab at once, marks defaultSelectItem
 * as selected and wires each tab's click to move the selection and report the position to the
 * stored listener. Because clicks are ignored without a listener and the default tab reports
 * itself only if one exists, defaultSelectItem and a setOnClickListener overload must be set
 * before setAdapter.
 */
package com.dalledor.passenger.widget.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import cn.kt.baselib.models.ClickListener

/**
 *  TabLayout
 */
class CustomTabLayout : HorizontalScrollView {

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    )
            : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    /**
     * 容器
     */
    private var mTabsContainer: LinearLayout? = null

    /**
     * 当前选中内容
     */
    private var selectItemView: View? = null

    private var itemClickListener: ClickListener<String>? = null

    private var noSelectViewPos: MutableList<Int>? = null

    /**
     * 默认选中的
     */
    var defaultSelectItem: Int = 0

    /**
     * Every constructor runs this. The strip fills its viewport and leaves children and padding
     * unclipped, and its only child is the container that setAdapter appends tabs to.
     */
    private fun initView(context: Context?) {
        isFillViewport = true
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        mTabsContainer = LinearLayout(context)
        mTabsContainer?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(mTabsContainer)
    }

    /**
     * 设置适配器
     */
    fun setAdapter(adapter: CustomTabInterFace?) {
        adapter?.apply {
            for (i in 0 until getItemCount()) {
                val itemView = getView(context, i)
                mTabsContainer?.addView(itemView)
                // Only the tab at index defaultSelectItem starts selected, e.g. 0 selects the
                // first tab; an index outside 0 until getItemCount() leaves nothing selected until
                // a click.
                if (i == defaultSelectItem) {
                    selectItemView = itemView
                    setSelectView(itemView, i)
                    itemClickListener?.onClick("", i)
                }
                itemView.setOnClickListener {

                    // Clicks do nothing when no listener is set or when the tapped tab is already
                    // selected.
                    if (itemClickListener != null && selectItemView != itemView) {
                        // Positions in noSelectViewPos report the click but keep the current
                        // selection; with the list [2], tapping tab 2 calls next(2) while the
                        // highlight stays where it was.
                        if (noSelectViewPos == null || !noSelectViewPos!!.contains(i)) {
                            //设置新的选中
                            setSelectView(itemView, i)
                            //重置上一个选中
                            if (selectItemView != null)
                                setView(selectItemView!!, mTabsContainer!!.indexOfChild(selectItemView))
                            selectItemView = itemView
                        }
                        itemClickListener?.onClick("", i)
                    }
                }
            }
        }
    }

    /**
     * 设置点击事件
     */
    fun setOnClickListener(next: (pos:Int) -> Unit) {
        itemClickListener = object : ClickListener<String> {
            override fun onClick(data: String?, position: Int) {
                next(position)
            }
        }
    }

    /**
     * 设置特殊点击事件
     */
    fun setOnClickListener(noSelectViewPos: MutableList<Int>?, next: (pos:Int) -> Unit) {
        // The list is kept by reference, so later changes to it change which tabs may take the
        // selection.
        this.noSelectViewPos = noSelectViewPos
        itemClickListener = object : ClickListener<String> {
            override fun onClick(data: String?, position: Int) {
                next(position)
            }
        }
    }
}
