/*
 * Callback interface with one no-argument method that implementers run when a buy action is
 * triggered.
 */
package com.galsavik.crack.main.listener

interface BuyClick {
    fun onBuyClick()
}
