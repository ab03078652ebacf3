// Stand-in for the game's server, PlayFab part: the Client API's LoginWithCustomID and GetLeaderboard, on the second base URL.
package stubserver

import java.util.UUID

internal fun Router.playFab() {
    post("LoginWithCustomID", Auth.NONE) {
        val user = s.user(int("CustomId"))
        when {
            str("TitleId").isEmpty() -> fail(400, "Invalid title id.")
            user == null -> fail(400, "User not found.")
            else -> {
                val created = user.playfab_id.isEmpty()
                if (created) user.playfab_id = "PF%08X".format(user.user_id)
                user.session_ticket = "${user.playfab_id}-${UUID.randomUUID()}"
                ok(obj("code" to 200, "status" to "OK",
                    "data" to obj("SessionTicket" to user.session_ticket, "PlayFabId" to user.playfab_id, "NewlyCreated" to created)))
            }
        }
    }
    post("GetLeaderboard", Auth.PLAYFAB) {
        val players = if (str("StatisticName") != s.settings.statistic) listOf()
        // only players who have a value for the statistic are on the board
        else s.users.filter { it.playfab_id.isNotEmpty() && !it.blocked && it.points > 0 }.sortedByDescending { it.points }
            .take(int("MaxResultsCount").takeIf { it > 0 } ?: 10)
        ok(obj("code" to 200, "status" to "OK", "data" to obj("Leaderboard" to players.mapIndexed { i, u ->
            obj("PlayFabId" to u.playfab_id, "StatValue" to u.points.toLong(), "Position" to i)
        })))
    }
}
