/*
 * Captures Resp<CancelOrderBean?> as a runtime type so Gson can parse cancel-order replies.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.CancelOrderBean

class OrderCancelResultType : TypeToken<Resp<CancelOrderBean?>>()
