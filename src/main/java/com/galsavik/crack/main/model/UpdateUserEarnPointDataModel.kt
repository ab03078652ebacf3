/*
 * Pairs a quiz id with a points value stored as a String; both properties are reassignable.
 */
package com.galsavik.crack.main.model

data class UpdateUserEarnPointDataModel(
    var quiz_id: Int,
    var points: String

)
