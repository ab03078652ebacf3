/*
 * Wraps one Float, iqMapPercentage; UserAccuracyResponse holds a list of these.
 */
package com.galsavik.crack.data.model.accuracyStatisticsModel

data class iqPercentage(val iqMapPercentage: Float)
