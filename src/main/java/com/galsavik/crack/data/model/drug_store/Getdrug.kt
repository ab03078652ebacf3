/*
 * One drug entry: id, name, type, description, pill count and a decimal cost.
 */
package com.galsavik.crack.data.model.drug_store

data class Getdrug(
    val cost: Double,
    val description: String,
    val id: Int,
    val name: String,
    val pills: Int,
    val type: String
)
