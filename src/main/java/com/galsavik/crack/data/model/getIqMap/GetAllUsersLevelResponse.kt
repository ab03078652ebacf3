/*
 * Groups users by level, with one list of GetAllUsersLevelDetail name entries for each of seven
 * levels, from student_1 to guru.
 */
package com.galsavik.crack.data.model.getIqMap

import java.util.ArrayList

/**
 * The field names use snake_case, matching the other name fields in this package.
 */
data class GetAllUsersLevelResponse(
    val student_1: ArrayList<GetAllUsersLevelDetail>,
    val student_2: ArrayList<GetAllUsersLevelDetail>,
    val student_3: ArrayList<GetAllUsersLevelDetail>,
    val professional_1: ArrayList<GetAllUsersLevelDetail>,
    val professional_2: ArrayList<GetAllUsersLevelDetail>,
    val expert: ArrayList<GetAllUsersLevelDetail>,
    val guru: ArrayList<GetAllUsersLevelDetail>,
)
