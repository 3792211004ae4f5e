/*
 * Declares an empty class with no fields or behavior.
 */
package com.dalledor.passenger.models

class HomeLocationBean {
}
