/*
 * Carries one month value as plain text, set at construction.
 */
package com.dalledor.passenger.models.event

class InvoiceHistoryBean(var month: String) {
}
