/*
 * Data class holding one mutable referral_code string; copy and equality are generated from that
 * single field.
 */
package com.galsavik.crack.main.model

data class PromocodeDataClass(
    var referral_code: String,

)
