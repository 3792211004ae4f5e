package com.dalledor.passenger.models

/**
 * 网络配置（passenger/common/appConfig）：MQTT 连接信息、主题和请求头配置。
 * topics maps a use ("innerTopic", "interTopic", "pingTopic", "quitTopic", "innerRouterTopic")
 * to its MQTT topic.
 */
data class NetworkConfigBean(
    var socketUrl: String? = null,
    var socketPort: String? = null,
    var socketName: String? = null,
    var socketPassword: String? = null,
    var topics: Map<String, String>? = null,
    /**
     * 1 turns on encrypted request bodies.
     */
    var enableEncrypt: Int? = null,
    var headersVersion: String? = null,
    var headersAuthor: String? = null,
    /**
     * Minutes ahead within which an order counts as "now".
     */
    var showCreateOrderTime: Int? = null
)
