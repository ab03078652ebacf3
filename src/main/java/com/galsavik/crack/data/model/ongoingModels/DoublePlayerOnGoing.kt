/*
 * Holds one ongoing quiz with opponent details, category, level and time strings; only double_solo
 * can be reassigned after construction.
 */
package com.galsavik.crack.data.model.ongoingModels

data class DoublePlayerOnGoing(val quiz_id:Int,val current_category_id:Int,val category_name:String,val current_level: Int,
                               val total_quiz_time_stop:Int,val opponent_user_id: Int,val username:String,
                               val profile_pic: String,val createdTime:String,val expiredTime:String,val quiz_completed:Int,var double_solo:Int)
