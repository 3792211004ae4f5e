package com.dalledor.passenger.utils

/**
 * 连续点击工具封装
 * mClickNumber:多少次以后执行   //默认3次
 * mJetLag：每次之间多长时间间隔  //默认3秒
 */
class ContinuousClickUtils(var mClickNumber:Int=3,var mJetLag:Int=3000) {
    var mThisClickNumber=0   //记录当次累加次数
    var mClickTime:Long?=null   //记录点击的时间戳
    /**
     * @param next 回调函数
     */
    fun click(next:()->Unit) {
        val currentTimeMillis = System.currentTimeMillis()  //当前时间
        if (mClickTime==null){  //第一次点击
            // The first click only starts the window and does not add to the count.
            mClickTime=currentTimeMillis
        }else{ //说明已经点击过一次了
            //当前点击时间-mClickTime是这一次和上一次点击的间隔时间
            val lag=currentTimeMillis-mClickTime!!
            // The gap is measured from the click that opened the window, not from the previous
            // click, because mClickTime is only reset here.
            if (lag<mJetLag){ //每次间隔的时间小于规定时间继续累加
                // With the defaults, the third click within 3000 ms of the first calls next, and
                // the count then starts over.
                mThisClickNumber++   //这里累加次数
                if (mThisClickNumber+1>=mClickNumber){ //点击次数满足条件
                    mClickTime=null
                    mThisClickNumber=0
                    //这里回调函数
                    next()
                }
            }else{
                mClickTime=currentTimeMillis //记录这次的点击时间
                mThisClickNumber=0   //累加次数归零
            }
        }
    }
}
