/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.dalledor.passenger.models.event

class ReOrderBean() {//重新下单
}
