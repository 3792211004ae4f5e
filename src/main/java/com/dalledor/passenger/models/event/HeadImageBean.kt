/*
 * Carries a single nullable head-image string, set at construction.
 */
package com.dalledor.passenger.models.event

class HeadImageBean(var headImage: String?) {
}
