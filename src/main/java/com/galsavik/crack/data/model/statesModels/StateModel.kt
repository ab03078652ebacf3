/*
 * Wraps all states in one mutable ArrayList, which callers can change in place.
 */
package com.galsavik.crack.data.model.statesModels

data class StateModel(
    val states: ArrayList<State>
)
