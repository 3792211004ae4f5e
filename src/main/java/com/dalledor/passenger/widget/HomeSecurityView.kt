/*
 * Inflates a security panel layout into this view and switches between a scrolling text view and
 * an authorization title-and-hint pair. Every constructor runs initView first, so the child views
 * exist before isShowSecurity or setAdapter reach them. setAdapter hands the adapter directly to
 * the text view.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import kotlinx.android.synthetic.main.widget_home_security.view.*

class HomeSecurityView : RelativeLayout {
    var multiItemTypeAdapter: SortMarqueeAdapter? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    fun initView() {
        // attachToRoot is true, so the children become children of this layout and the synthetic
        // view references below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.widget_home_security, this, true)
    }

    /**
     * 是否显示
     */
    fun isShowSecurity(isShow: Boolean) {
        // After each call, either only the text view is visible or only the title and hint are,
        // never both.
        if (isShow) {
            view_security_text.visible()
            view_security_aut_title.gone()
            view_security_aut_hint.gone()
        } else {
            view_security_text.gone()
            view_security_aut_title.visible()
            view_security_aut_hint.visible()
        }
    }

    /**
     * 设置adapter
     */
    fun setAdapter(multiItemTypeAdapter: SortMarqueeAdapter?) {
        this.view_security_text.setAdapter(multiItemTypeAdapter)
    }

}
