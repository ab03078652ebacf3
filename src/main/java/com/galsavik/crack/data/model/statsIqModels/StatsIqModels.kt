/*
 * Groups a list of category statuses with one win and loss history.
 */
package com.galsavik.crack.data.model.statsIqModels

data class StatsIqModels(
    val categoryStatus: ArrayList<CategoryStatu>,
    val matchHistory: MatchHistor
)
