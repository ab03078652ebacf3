/*
 * Wraps a java.util.ArrayList of UserData entries under the totalUser field.
 */
package com.galsavik.crack.data.model.searchModels

import java.util.ArrayList

/**
 * Data-class equality compares the list element by element, since ArrayList equality does.
 */
data class SearchopponentModel(
    val totalUser: ArrayList<UserData>
)
