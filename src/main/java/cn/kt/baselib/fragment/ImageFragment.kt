/*
 * Shows one image from a URL, filling its page. newInstance puts the URL in the arguments under
 * "url", which are kept when the fragment is re-created, and onCreateView builds a
 * SimpleDraweeView in code, scaled to fit whole inside the view, and loads that URL.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.support.v4.withArguments

/**
 * 展示一张网络图片（ImagePagerAdapter 的一页）
 */
class ImageFragment : Fragment() {

    companion object {
        fun newInstance(url: String): ImageFragment = ImageFragment().withArguments("url" to url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val image = SimpleDraweeView(inflater.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        image.setImageURI(arguments?.getString("url"))
        return image
    }
}
