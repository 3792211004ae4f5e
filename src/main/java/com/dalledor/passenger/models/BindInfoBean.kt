package com.dalledor.passenger.models

class BindInfoBean {

    /**
     * alipayState : false  --支付宝 true：已绑定   false：未绑定
     * applyState : false   --发票 true：可申请   false：不可申请
     * wechatState : true   --微信 true：已绑定   false：未绑定
     */
    var alipayState: Boolean = false
    /**
     * All three flags default to false, so a missing field reads as not bound or not allowed.
     */
    var applyState: Boolean = false
    var wechatState: Boolean = false

}
