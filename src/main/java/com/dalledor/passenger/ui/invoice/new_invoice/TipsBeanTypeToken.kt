/*
 * Gives Gson the TipsBean type that TipsCallback parses with.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.models.TipsBean

class TipsBeanTypeToken : TypeToken<TipsBean>(){
}
