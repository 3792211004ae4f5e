/*
 * Carries a single search text, set at construction and mutable afterward.
 */
package com.dalledor.passenger.models.event

class BusSearchBean(var search:String) {
}
