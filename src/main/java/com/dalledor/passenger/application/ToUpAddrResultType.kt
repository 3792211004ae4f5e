/*
 * Captures Resp<OrderUpAddressBean?> as a runtime type so Gson can parse pickup-address replies.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.OrderUpAddressBean
import com.dalledor.passenger.models.Resp

class ToUpAddrResultType : TypeToken<Resp<OrderUpAddressBean?>>()
