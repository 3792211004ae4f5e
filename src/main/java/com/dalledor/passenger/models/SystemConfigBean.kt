package com.dalledor.passenger.models

/**
 * The same appConfig response read by the main screen; it is stored as the application's
 * networkConfigBean.
 */
typealias SystemConfigBean = NetworkConfigBean
