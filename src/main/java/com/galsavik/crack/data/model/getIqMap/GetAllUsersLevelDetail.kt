/*
 * Holds one user's full name as an entry in a level list.
 */
package com.galsavik.crack.data.model.getIqMap

data class GetAllUsersLevelDetail(
    val full_name: String,
)
