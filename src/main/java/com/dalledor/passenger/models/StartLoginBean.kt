package com.dalledor.passenger.models

/**
 * 登录
 */
class StartLoginBean
