package cn.kt.baselib.models

class AppUpdaterBean {
    //版本号
    var versionCode = 0
    //版本名称
    var versionName = ""
    //版本描述
    var versionDescribe = ""
    //升级类型
    var updateType = 1
    //是否升级apk
    var updateApp = true
    // 下载路径
    var downloadUrl = ""
}
