/*
 * Drives the account side menu: on first display it fills the avatar, nickname and days since
 * registration from the default MMKV store, then wires each menu row. Most rows open an activity
 * and post OpenRightBean on the EventBus so the menu closes. The redeem-code label opens a dialog
 * instead, and the service row dials a number. A sticky HeadImageBean subscription reruns the same
 * view fill, so a profile change shows once it has been written to MMKV.
 */
package com.dalledor.passenger.ui.main.fragment

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.log
import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.CdkeyInputDialog
import com.dalledor.passenger.models.event.HeadImageBean
import com.dalledor.passenger.models.event.OpenRightBean
import com.dalledor.passenger.ui.coupon.activity.MyGlobalActivity
import com.dalledor.passenger.ui.invoice.new_invoice.InvoiceHomeActivity
import com.dalledor.passenger.ui.mine.activity.MyTripActivity
import com.dalledor.passenger.ui.mine.activity.SettingActivity
import com.dalledor.passenger.ui.mine.activity.WalletActivity
import com.dalledor.passenger.ui.mine.activity.WelfareActivity
import com.dalledor.passenger.ui.mine.user.UserInfoActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MineFragment: BaseFragment() {
    /**
     * Click listeners are attached only here; the subscriber below can rerun initView but never
     * initClick, so handlers are not attached twice.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initView()
        initClick()
    }

    private fun initView() {
        // Missing keys fall back to an empty string, so a user with nothing stored sees an empty
        // avatar and name rather than a failure.
        requireView().findViewById<SimpleDraweeView>(R.id.ac_user_head)
            .setImageURI(MMKV.defaultMMKV().getString(Const.avatar.toString(), "") ?: "")
        requireView().findViewById<TextView>(R.id.ac_mine_name)
            .text = MMKV.defaultMMKV().getString(Const.nickName.toString(), "") ?: ""
        //注册时间
        val registerTime = MMKV.defaultMMKV().getString(Const.createTime, "") ?: ""
        // toLong throws on a non-numeric stored value; the catch only logs, so the day text keeps
        // whatever it showed before.
        try {
            if (registerTime.isNotEmpty()) {
                val registerTimeStamp = registerTime.toLong()
                val currentTimeStamp = System.currentTimeMillis()
                // Integer division keeps only whole days: a stored 1000000000000 with a current
                // time of 1000172800000 gives 172800000 / 86400000 = 2, shown as 已为您服务2天.
                val usedDay = (currentTimeStamp - registerTimeStamp) / (1000 * 60 * 60 * 24)
                requireView().findViewById<TextView>(R.id.ac_mine_day)
                    .text = "${StringBuilder("已为您服务").append(usedDay)}天"
            } else {
                // initView can rerun from setHeadImage, so this branch also clears any day count
                // shown earlier.
                requireView().findViewById<TextView>(R.id.ac_mine_day)
                    .text = ""
            }
        } catch (e: Exception) {
            log("MineFragment -> initView -> createTime 计算天数出错")
        }
    }

    private fun initClick(){
        requireView().findViewById<SimpleDraweeView>(R.id.ac_user_head)
            .onClick {
                requireActivity().startActivity<UserInfoActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        // The avatar and the user row both lead to UserInfoActivity.
        requireView().findViewById<LinearLayout>(R.id.mine_usere)
            .onClick {
                requireActivity().startActivity<UserInfoActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }

        //关闭侧滑菜单
        requireView().findViewById<RelativeLayout>(R.id.mine_root)
            .onClick {
                // A tap on the container itself opens no screen and only posts the close event.
                EventBus.getDefault().post(OpenRightBean())
            }
        //我的行程
        requireView().findViewById<LinearLayout>(R.id.mine_tripLL)
            .onClick {
                requireActivity().startActivity<MyTripActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        //我的钱包
        requireView().findViewById<LinearLayout>(R.id.mine_walletLL)
            .onClick {
                requireActivity().startActivity<WalletActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        //发票入口
        requireView().findViewById<LinearLayout>(R.id.mine_invoice)
            .onClick {
                requireActivity().startActivity<InvoiceHomeActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        //设置
        requireView().findViewById<LinearLayout>(R.id.mine_setting)
            .onClick {
                requireActivity().startActivity<SettingActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        //卡券
        requireView().findViewById<LinearLayout>(R.id.mine_coupon)
            .onClick {
                requireActivity().startActivity<MyGlobalActivity>()
                //关闭侧滑菜单
                EventBus.getDefault().post(OpenRightBean())
            }
        //福利
        requireView().findViewById<LinearLayout>(R.id.mine_welfare)
            .onClick {
                requireActivity().startActivity<WelfareActivity>()
                /**
                 * 关闭侧滑菜单
                 */
                EventBus.getDefault().post(OpenRightBean())
            }
        //兑换码
        requireView().findViewById<TextView>(R.id.ac_mine_cdkey)
            .onClick {
                //兑换码输入弹窗
                val dialog = CdkeyInputDialog()
                // Unlike the other entries, this posts no OpenRightBean, so nothing here closes
                // the menu; the dialog is attached to childFragmentManager under the tag cdkey.
                dialog.show(childFragmentManager,"cdkey")
            }
        //客服
        requireView().findViewById<LinearLayout>(R.id.mine_service)
            .onClick {
                // The configured customerService number is used when MyApplication.instance, its
                // mAppBaseData and customerService are all non-null; when any of them is null, the
                // service_phone string resource is dialed instead. Both calls pass true and a
                // SERVICE_PHONE PhoneBean.
                MyApplication.instance?.mAppBaseData?.customerService?.let {receivePhone ->
                    callPhone(
                        this@MineFragment,
                        receivePhone,
                        true,
                        PhoneBean(PhoneTypeEnum.SERVICE_PHONE)
                    )
                }?: callPhone(
                    this@MineFragment,
                    this@MineFragment.resources.getString(R.string.service_phone),
                    true,
                    PhoneBean(PhoneTypeEnum.SERVICE_PHONE)
                )
            }
    }

    /**
     * Because the subscription is sticky, a HeadImageBean posted before this fragment subscribes
     * is still delivered once it does, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setHeadImage(bean: HeadImageBean) {
        // A null or empty headImage is ignored; otherwise the image is not taken from the bean,
        // and initView reloads it with the name and day count from MMKV.
        if (!bean.headImage.isNullOrEmpty())
            initView()
    }

    /**
     * Supplies the layout that every requireView lookup above resolves against.
     */
    override fun contentViewId(): Int = R.layout.fragment_mine

}
