/*
 * Pairs a speciality id and name with a mutable isChecked flag, false by default.
 */
package com.galsavik.crack.data.model.specialityModels

data class Getspeciality(
    val id: Int,
    val name: String,
    var isChecked: Boolean = false
) {
    /**
     * Gives only the name, so a display of the object shows just the name.
     */
    override fun toString(): String = name
}
