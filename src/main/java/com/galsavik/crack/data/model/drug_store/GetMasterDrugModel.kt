/*
 * Pairs a drug list and message with four integer fields: subscription, daily pack and two bundle
 * values.
 */
package com.galsavik.crack.data.model.drug_store

data class GetMasterDrugModel(
    val getdrug: ArrayList<Getdrug>,
    val message: String,
    val is_subscribed : Int,
    val dailyPack : Int,
    val dailyBundle : Int,
    val proDailyBundle : Int
)
