/*
 * Gson TypeToken for Resp<DriverLocationBean>, keeping the generic argument available when
 * deserializing.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.DriverLocationBean
import com.dalledor.passenger.models.Resp

class DriverLocationResultType :
    TypeToken<Resp<DriverLocationBean>>()
