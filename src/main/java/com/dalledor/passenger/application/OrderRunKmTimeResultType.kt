/*
 * Captures Resp<OrderKmTime?> as a runtime type so Gson can parse distance-and-time replies.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.OrderKmTime
import com.dalledor.passenger.models.Resp

class OrderRunKmTimeResultType : TypeToken<Resp<OrderKmTime?>>()
