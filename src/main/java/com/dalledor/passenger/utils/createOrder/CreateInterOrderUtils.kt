/*
 * Keeps one CreateOrderBean subclass instance, created on the first get() call. Every caller of
 * get() then shares it, so order fields set in one place are seen everywhere else.
 */
package com.dalledor.passenger.utils.createOrder

import com.dalledor.passenger.models.CreateOrderBean

class CreateInterOrderUtils private constructor(): CreateOrderBean(){

    companion object{

        private var instance : CreateInterOrderUtils? = null
        fun get() : CreateInterOrderUtils {
            if (instance == null){
                instance = CreateInterOrderUtils()
            }

            return instance as CreateInterOrderUtils
        }
    }

    fun setDataNull(){
    }
}
