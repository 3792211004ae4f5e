/*
 * Gson TypeToken for Resp<OrderUpAddressBean>, keeping the generic argument available when
 * deserializing.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.OrderUpAddressBean
import com.dalledor.passenger.models.Resp

class ArriveAddrOrderResultType :
    TypeToken<Resp<OrderUpAddressBean>>()
