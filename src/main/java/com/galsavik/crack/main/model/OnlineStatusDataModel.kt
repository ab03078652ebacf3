/*
 * Data class holding one mutable Int, is_online. The class itself places no limit on the value it
 * holds.
 */
package com.galsavik.crack.main.model

data class OnlineStatusDataModel(
    var is_online : Int

)
