/*
 * Groups ongoing games into double and single lists, both holding DoublePlayerOnGoing items.
 */
package com.galsavik.crack.data.model.turnmodel

import com.galsavik.crack.data.model.ongoingModels.DoublePlayerOnGoing

data class OnGoingModel(
    val doublePlayer:ArrayList<DoublePlayerOnGoing>,
    val singlePlayer:ArrayList<DoublePlayerOnGoing>,
)
