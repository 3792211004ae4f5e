/*
 * Holds one pop-up record, covering app updates, notices and the other kinds listed for popType,
 * and is Parcelable so it can travel inside a Bundle or an Intent. writeToParcel writes the two
 * inherited ClickEventBean fields and then each of its own fields in a fixed order, and the Parcel
 * constructor reads them back in exactly that order. Android rebuilds instances through the
 * CREATOR companion. Nullable numbers and flags go through writeValue and readValue so that a null
 * survives the round trip.
 */
package cn.kt.baselib.dialog.msgAndUpdate

import android.os.Parcel
import android.os.Parcelable

import com.dalledor.passenger.models.ClickEventBean

/**
 * 信息更新
 */
class MsgAndUpdateBean() : ClickEventBean(), Parcelable {
    var id: String? = null
    //弹框标题
    var popTitle: String? = null
    //弹框起始时间
    var popStartTime: Long? = null
    //弹框结束时间
    var popEndTime: Long? = null
    //弹框类型 1：app更新 2：通告信息 3：首页弹框 4：待跟进内容 5：办理列表弹框
    var popType: Int? = null

    // app 版本号
    var versionNumber: String? = null

    // 是否是强制更新
    var isForceUpdate: Boolean? = null

    //app更新地址
    var publishLocation: String? = null

    //触发机制:1:全服广播，2:个人用户
    var triggerMechanism: Int? = null

    // 通知内容
    var noticeContent: String? = null

    //状态:0:未生效,2:已生效,3:已失效
    var status: Int? = null

    //创建时间
    var createTime: String? = null

    //是否自动关闭 1：手动，2：自动
    var popShutDown: Int? = null

    //关闭的时间 默认分钟 自动关闭的时长
    var popDuration: Int? = null

    //1：需要，2：不需要
    var popIsWatch : Int? = null

    //数字类型 分钟
    var popWatchDuration :Int? = null

    //是否删除 1 删除，2 未删除
    var isDelete : Int? = null

    //图片通知
    var pictureNotifications: String? = null

    /**
     * Every read here must mirror writeToParcel field for field; adding, removing or reordering a
     * field on only one side shifts every value after it.
     */
    constructor(parcel: Parcel) : this() {
        activeLink = parcel.readString()
        activePhone = parcel.readString()
        id = parcel.readString()
        popTitle = parcel.readString()
        // readValue gives back null for a null that was written, and the as? cast also yields null
        // instead of throwing if the stored type differs.
        popStartTime = parcel.readValue(Long::class.java.classLoader) as? Long
        popEndTime = parcel.readValue(Long::class.java.classLoader) as? Long
        popType = parcel.readValue(Int::class.java.classLoader) as? Int
        versionNumber = parcel.readString()
        // A Boolean stored with writeValue keeps all three states: null, true and false.
        isForceUpdate = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        publishLocation = parcel.readString()
        triggerMechanism = parcel.readValue(Int::class.java.classLoader) as? Int
        noticeContent = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        createTime = parcel.readString()
        popShutDown = parcel.readValue(Int::class.java.classLoader) as? Int
        popDuration = parcel.readValue(Int::class.java.classLoader) as? Int
        popIsWatch = parcel.readValue(Int::class.java.classLoader) as? Int
        popWatchDuration = parcel.readValue(Int::class.java.classLoader) as? Int
        isDelete = parcel.readValue(Int::class.java.classLoader) as? Int
        pictureNotifications = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activeLink)
        parcel.writeString(activePhone)
        parcel.writeString(id)
        parcel.writeString(popTitle)
        parcel.writeValue(popStartTime)
        parcel.writeValue(popEndTime)
        parcel.writeValue(popType)
        parcel.writeString(versionNumber)
        parcel.writeValue(isForceUpdate)
        parcel.writeString(publishLocation)
        parcel.writeValue(triggerMechanism)
        parcel.writeString(noticeContent)
        parcel.writeValue(status)
        parcel.writeString(createTime)
        parcel.writeValue(popShutDown)
        parcel.writeValue(popDuration)
        parcel.writeValue(popIsWatch)
        parcel.writeValue(popWatchDuration)
        parcel.writeValue(isDelete)
        parcel.writeString(pictureNotifications)
    }

    /**
     * Zero means the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MsgAndUpdateBean> {
        override fun createFromParcel(parcel: Parcel): MsgAndUpdateBean {
            return MsgAndUpdateBean(parcel)
        }

        /**
         * Every slot starts as null, and the framework fills them as it reads entries.
         */
        override fun newArray(size: Int): Array<MsgAndUpdateBean?> {
            return arrayOfNulls(size)
        }
    }
}
