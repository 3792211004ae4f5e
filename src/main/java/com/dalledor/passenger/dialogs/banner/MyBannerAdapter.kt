/*
 * Builds banner pages from CouponInfoBean items, one image page per coupon. onCreateHolder
 * inflates item_banner and rounds the image corners by 20. It also stretches the image with
 * FIT_XY. onBindView loads the coupon's picture into that image with Glide. The adapter stores the
 * parent's context when it creates a holder.
 */
package com.dalledor.passenger.dialogs.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import cn.kt.baselib.adapter.util.ViewHolder
import com.bumptech.glide.Glide
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils
import kotlin.properties.Delegates

class MyBannerAdapter(imageUrls: MutableList<CouponInfoBean>?) : BannerAdapter<CouponInfoBean, ViewHolder>(imageUrls) {
    /**
     * Delegates.notNull throws if context is read before the first onCreateHolder call sets it.
     */
    var context: Context by Delegates.notNull()

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // A parent is needed for its context and to inflate the item, so a null parent fails at
        // once.
        if (parent == null) {
            throw NullPointerException()
        } else {
            context = parent.context
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
            val holder = ViewHolder(view)
            (holder.bind(R.id.dialog_banner_image) as ImageView).apply {
                BannerUtils.setBannerRound(this, 20F)
                scaleType = ImageView.ScaleType.FIT_XY
            }
            return holder
        }
    }

    /**
     * Glide binds the request to the ImageView, so a reused page replaces its earlier image.
     */
    override fun onBindView(holder: ViewHolder?, data: CouponInfoBean?, position: Int, size: Int) {
        (holder?.bind(R.id.dialog_banner_image) as ImageView?)?.also { Glide.with(it).load(data?.picture).into(it) }
    }

}
