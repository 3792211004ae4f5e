/*
 * Gson TypeToken for Resp<ChangeDriverBean>, keeping the generic argument available when
 * deserializing.
 */
package com.dalledor.passenger.application

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.ChangeDriverBean

class ChangeDriverResultType : TypeToken<Resp<ChangeDriverBean>>()
