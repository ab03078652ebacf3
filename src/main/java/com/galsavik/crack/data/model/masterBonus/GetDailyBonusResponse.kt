/*
 * Bundles the dailyBonus entries with three integer totals kept alongside, not derived from them.
 */
package com.galsavik.crack.data.model.masterBonus

import java.util.ArrayList

data class GetDailyBonusResponse(
    val dailyBonus: ArrayList<dailyBonus>,
    val total5050: Int,
    val totalTimeStop: Int,
    val totalRespin: Int
)
