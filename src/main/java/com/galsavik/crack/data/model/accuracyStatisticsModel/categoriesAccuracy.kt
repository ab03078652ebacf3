/*
 * One category's accuracy; accuracyPercentage and s3AccessedImg can be reassigned, while id, name
 * and image_url stay fixed.
 */
package com.galsavik.crack.data.model.accuracyStatisticsModel

data class categoriesAccuracy(val id: Int,
                              val name: String,
                              val image_url: String,
                              var accuracyPercentage: Float,
                              var s3AccessedImg: String)
