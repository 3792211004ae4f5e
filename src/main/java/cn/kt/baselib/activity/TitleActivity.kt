/*
 * Wraps each screen's content in a shared title layout. Every setContentView overload first loads
 * activty_base_title, places the caller's body inside root_layout, and then sets up the back
 * button and status bar. bodyView keeps that body so setDataNo and setDataOK can swap it with the
 * empty-data view data_null. The lazy views look themselves up only on first use, so they need
 * setContentView to have run first.
 */
package cn.kt.baselib.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import cn.kt.baselib.R
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

open class TitleActivity : BaseActivity() {

  var bodyView: View? = null
  val rootLayout: LinearLayout by lazy {
    findViewById<LinearLayout>(R.id.root_layout)
  }

  val data_null: LinearLayout by lazy {
    findViewById<LinearLayout>(R.id.data_null)
  }

  //标题
  protected open val titleLayout: View by lazy {
    findViewById<View>(R.id.titleLayout)
  }

  protected open val tv_left: TextView by lazy {
    findViewById<TextView>(R.id.tv_left)
  }
  protected open val tv_title: TextView by lazy {
    findViewById<TextView>(R.id.tv_title)
  }
  protected open val tv_right: TextView by lazy {
    findViewById<TextView>(R.id.tv_right)
  }

  override fun setContentView(@LayoutRes layoutResID: Int) {
    super.setContentView(R.layout.activty_base_title)
    // Inflating against rootLayout without attaching gives the body root_layout's layout params,
    // and the following addView attaches it exactly once.
    bodyView = layoutInflater.inflate(layoutResID, rootLayout, false)
    rootLayout.addView(bodyView)
    initLeft()
  }


  override fun setContentView(view: View?) {
    super.setContentView(R.layout.activty_base_title)
    // This overload sets bodyView, so the show and hide calls in setDataNo and setDataOK act on
    // the body.
    bodyView = view
    if (view != null) {
      rootLayout.addView(view)
    }
    initLeft()
  }

  /**
   * Shows data_null and hides the body by default; passing true keeps the body visible alongside
   * it.
   */
  fun setDataNo(isbodyShow: Boolean = false) {
    if(!isbodyShow){
      bodyView.gone()
    }else{
      bodyView.visible()
    }

    data_null.visible()
  }

   fun setDataOK() {
    bodyView.visible()
    data_null.gone()
  }


  override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
    super.setContentView(R.layout.activty_base_title)
    bodyView = view
    // This overload adds the view only when both view and params are non-null, but bodyView is set
    // either way.
    if (view != null && params != null) {
      rootLayout.addView(view, params)
    }
    initLeft()
  }

  override fun setTitle(title: CharSequence?) {
    tv_title.text = title
  }

  fun setTitleBackground(@ColorRes colorId: Int, @ColorRes textCoorId: Int = 0) {
    immersionBar.statusBarColor(colorId).init()
    titleLayout.setBackgroundColor(ContextCompat.getColor(this, colorId))
    // A text colour of 0 leaves the title text colour unchanged.
    if (textCoorId != 0) {
      setTitleTextColor(textCoorId)
    }
  }

  fun setTitleTextColor(@ColorRes colorId: Int) {
    tv_title.setTextColor(ContextCompat.getColor(this, colorId))
  }

  fun initLeft() {
    // This runs at the end of every setContentView call, so a setTitleBackground call made earlier
    // would have its status bar colour replaced with white.
    immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).transparentStatusBar().init()
    tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left1,0,0,0)
    tv_left.setOnClickListener {
      finish()
    }

  }
}
