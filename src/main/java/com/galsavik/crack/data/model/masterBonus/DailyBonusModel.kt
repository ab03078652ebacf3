/*
 * Pairs a list of Getbonu bonus entries with one message string.
 */
package com.galsavik.crack.data.model.masterBonus

import java.util.ArrayList

data class DailyBonusModel(
    val getbonus: ArrayList<Getbonu>,
    val message: String
)
