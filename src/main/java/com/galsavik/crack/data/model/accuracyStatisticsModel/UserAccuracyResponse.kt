/*
 * Combines per-category accuracy entries, a list of iqPercentage values and the UserScore win/lose
 * totals.
 */
package com.galsavik.crack.data.model.accuracyStatisticsModel

data class UserAccuracyResponse(val categoriesAccuracy: ArrayList<categoriesAccuracy>,
                                val iqPercentage: ArrayList<iqPercentage>,
                                val userScore : UserScore,)
