/*
 * Immutable data class of five payment fields: drug_store_id is an Int, earning is a Long, and the
 * other three are strings.
 */
package com.galsavik.crack.main.model

data class PaymentDataClass (
    val drug_store_id: Int,
    val type: String,
    val earning: Long,
    val subscription_details: String,
    val os_taken_on: String

)
