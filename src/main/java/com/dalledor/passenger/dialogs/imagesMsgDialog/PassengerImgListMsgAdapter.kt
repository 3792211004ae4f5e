/*
 * Supplies the banner pages for the image notice dialog. Each page inflates item_banner and, with
 * Glide, loads the notice's pictureNotifications image into its ImageView.
 */
package com.dalledor.passenger.dialogs.imagesMsgDialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.dialog.msgAndUpdate.MsgAndUpdateBean

import com.bumptech.glide.Glide
import com.dalledor.passenger.R
import com.youth.banner.adapter.BannerAdapter

import kotlin.properties.Delegates

class PassengerImgListMsgAdapter(imageUrls: List<MsgAndUpdateBean>?) : BannerAdapter<MsgAndUpdateBean, ViewHolder>(imageUrls) {
    /**
     * Set from the parent in onCreateHolder; reading it before the first holder exists throws,
     * because Delegates.notNull holds no value yet.
     */
    var context: Context by Delegates.notNull()


    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // With a null parent the run block is skipped, so control falls through to the
        // NullPointerException.
        parent?.run {
            this@PassengerImgListMsgAdapter.context = this.context
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, this, false))
        }
        throw  NullPointerException()
    }

    override fun onBindView(holder: ViewHolder?, data: MsgAndUpdateBean?, position: Int, size: Int) {
        val view = holder?.bind<ImageView>(R.id.dialog_banner_image)
        view?.apply {
            // Items with an empty or null picture get no load call, and the ImageView is
            // cleared of whatever it showed before.
            if (!TextUtils.isEmpty(data?.pictureNotifications)) {
                Glide.with(view)
                    .load(data?.pictureNotifications ?: "")
                    .into(view)
            } else {
                Glide.with(view).clear(view)
                view.setImageDrawable(null)
            }

        }

    }
}
