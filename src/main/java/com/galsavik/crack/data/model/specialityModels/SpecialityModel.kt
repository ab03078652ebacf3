/*
 * Holds a mutable list of specialities together with a message string.
 */
package com.galsavik.crack.data.model.specialityModels

data class SpecialityModel(
    val getspeciality: ArrayList<Getspeciality>,
    val message: String
)
