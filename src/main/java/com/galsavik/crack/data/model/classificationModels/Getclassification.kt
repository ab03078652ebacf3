package com.galsavik.crack.data.model.classificationModels

data class Getclassification(
    val id: Int,
    val name: String
){
    /**
     * String conversion yields only the name, so the id never shows in text.
     */
    override fun toString(): String {
        return this.name
    }
}
