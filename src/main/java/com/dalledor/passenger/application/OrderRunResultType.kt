/*
 * Captures Resp<OrderRunBean> as a runtime type so Gson can parse running-order replies.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.OrderRunBean
import com.dalledor.passenger.models.Resp

class OrderRunResultType : TypeToken<Resp<OrderRunBean>>()
