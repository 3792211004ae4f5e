package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.OrderAcceptedBean
import com.dalledor.passenger.models.Resp

/**
 * Gson type token so the generic Resp payload keeps its OrderAcceptedBean type.
 */
class AcceptedResultType : TypeToken<Resp<OrderAcceptedBean>>()
