/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.dalledor.passenger.models

class InterTripOrderListBean
