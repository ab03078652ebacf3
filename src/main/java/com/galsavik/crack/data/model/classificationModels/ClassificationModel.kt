/*
 * Wraps a list of classification entries together with a message string.
 */
package com.galsavik.crack.data.model.classificationModels

data class ClassificationModel(
    val getclassification: ArrayList<Getclassification>,
    val message: String
)
