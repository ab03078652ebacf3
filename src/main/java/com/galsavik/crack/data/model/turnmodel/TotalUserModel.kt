/*
 * Wraps a list of TotalUser entries under a single totalUser field.
 */
package com.galsavik.crack.data.model.turnmodel

data class TotalUserModel(
    val totalUser :ArrayList<TotalUser>
)
