/*
 * One question with four option strings and points; half_answer, question_time_stop and the
 * nullable start and end times stay reassignable.
 */
package com.galsavik.crack.data.model.questionModels

data class Question(val question_id: Int,
                    val correct_points:Int,val option_1: String, val option_2: String,val option_3: String
                    ,val option_4: String,val question:String,var half_answer:String,var question_time_stop:Int,var start_time:String?,var end_time:String?)
