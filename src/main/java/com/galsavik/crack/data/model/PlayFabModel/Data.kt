/*
 * Holds a session ticket string; its one field is mutable, unlike the other models here.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class Data(
    var SessionTicket:String,
)
