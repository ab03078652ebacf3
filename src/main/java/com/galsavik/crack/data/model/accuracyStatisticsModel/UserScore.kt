/*
 * Holds win and lose totals as two read-only Ints.
 */
package com.galsavik.crack.data.model.accuracyStatisticsModel

data class UserScore(val totalWin: Int,
                     val totalLose: Int)
