/*
 * Describes one bonus entry for a given day, carrying an id, life name and numbers.
 */
package com.galsavik.crack.data.model.masterBonus

data class Getbonu(
    val day: Int,
    val id: Int,
    val life_name: String,
    val life_no: Int,
    val value: Int
)
