/*
 * Holds one session ticket string, mutable after construction.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class UpdateSessionTicketRequest(var session_ticket: String)
