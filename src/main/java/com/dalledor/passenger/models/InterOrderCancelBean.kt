/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.dalledor.passenger.models

class InterOrderCancelBean
