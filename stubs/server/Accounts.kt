// Stand-in for the game's server: accounts (sign-up, log in, codes, password, profile) and the sign-up lists.
package stubserver

internal fun Router.accounts() {
    post("send-otp-for-email-verification", Auth.NONE) {
        val email = str("email_id", "email_address").lowercase()
        when {
            email.isEmpty() -> fail(400, "Please enter your e-mail address.")
            s.userByEmail(email) != null -> fail(400, "This e-mail address is already registered.")
            else -> {
                s.otps[email] = s.mail(email, "verification")
                message("A verification code has been sent to $email.")
            }
        }
    }
    post("validate-email-verification-otp", Auth.NONE) {
        val email = str("email_id", "email_address").lowercase()
        if (str("otp").isEmpty() || s.otps[email] != str("otp")) fail(400, "The code you entered is incorrect.")
        else {
            s.otps.remove(email)
            s.verified += email
            message("Your e-mail address has been verified.")
        }
    }
    post("user-register", Auth.NONE) { register(social = false) }
    post("user-signup-with-social", Auth.NONE) { register(social = true) }
    post("user-login", Auth.NONE) {
        val user = s.userByEmail(str("email_address"))
        if (user == null || str("password").isEmpty() || user.password != str("password")) fail(400, "Invalid e-mail address or password.")
        else logIn(user)
    }
    post("user-signin-with-social", Auth.NONE) {
        val credential = str("credential_id")
        val user = s.users.firstOrNull { credential.isNotEmpty() && it.credential_id == credential }
            ?: s.userByEmail(str("email_address")).takeIf { credential.isNotEmpty() && str("email_address").isNotEmpty() }
                ?.also { it.credential_id = credential; it.social_type = str("social_type") }
        if (user == null) fail(404, "No account is linked to this sign-in. Please sign up.") else logIn(user)
    }
    post("send-forgot-password-code", Auth.NONE) {
        val user = s.userByEmail(str("email_address", "email_id"))
        if (user == null) fail(400, "No account found with this e-mail address.")
        else {
            s.resetCodes[user.email_address.lowercase()] = s.mail(user.email_address, "password reset")
            message("A reset code has been sent to ${user.email_address}.")
        }
    }
    post("validate-forgot-password-code", Auth.NONE) {
        val email = str("email_address", "email_id").lowercase()
        val code = str("code", "otp", "reset_code", "forgot_password_code")
        if (code.isEmpty() || s.resetCodes[email] != code) fail(400, "The code you entered is incorrect.")
        else {
            s.resetCodes.remove(email)
            s.resetAllowed += email
            message("Code verified. Please choose a new password.")
        }
    }
    post("reset-password", Auth.NONE) {
        val user = s.userByEmail(str("email_address"))
        when {
            user == null || user.email_address.lowercase() !in s.resetAllowed -> fail(400, "Please verify the reset code first.")
            str("password").isEmpty() -> fail(400, "Please enter a new password.")
            else -> {
                user.password = str("password")
                s.resetAllowed -= user.email_address.lowercase()
                message("Your password has been changed.")
            }
        }
    }
    post("validate-referral-code", Auth.NONE) {
        val code = str("referral_code")
        if (code.isNotEmpty() && s.users.any { it.referral_code.equals(code, ignoreCase = true) }) ok(obj("is_valid" to 1, "message" to "Referral code applied."))
        else ok(obj("is_valid" to 0, "message" to "Invalid referral code."))
    }
    get("get-aws-credentials", Auth.NONE) { ok(s.seed.aws) }
    post("get-country-state-city", Auth.NONE) { ok(obj("states" to (s.seed.states[str("countryId").uppercase()] ?: listOf()))) }
    get("get-master-classification", Auth.NONE) { ok(obj("getclassification" to s.seed.classifications, "message" to "Classifications")) }
    get("get-master-speciality", Auth.NONE) {
        ok(obj("getspeciality" to s.seed.specialities.map { obj("id" to it["id"], "name" to it["name"], "isChecked" to false) }, "message" to "Specialities"))
    }

    post("update-user-profile") {
        val name = str("new_username")
        val file = files.entries.firstOrNull()
        when {
            name.isEmpty() && file == null -> fail(400, "Nothing to update.")
            s.users.any { it !== me && it.username.equals(name, ignoreCase = true) } -> fail(400, "This username is already taken.")
            else -> {
                if (name.isNotEmpty()) me.username = name
                if (file != null) {
                    me.profile_pic = "profile/${me.user_id}_${s.nextId()}.${file.key.substringAfterLast('.', "jpg")}"
                    s.files[me.profile_pic] = file.value
                }
                done("Profile updated successfully.")
            }
        }
    }
    post("update-device-details") {
        listOf("app_version", "os_version", "make_model", "time_zone", "time_offset").forEach { me.device[it] = str(it) }
        done("Device details saved.")
    }
    post("clear-device-token") {
        me.device.remove("device_token")
        done("Device token cleared.")
    }
    post("update-online-status") {
        me.is_online = int("is_online")
        message(if (me.is_online == 1) "You are online." else "You are offline.")
    }
    post("update-session-ticket") {
        me.session_ticket = str("session_ticket")
        done("Session ticket saved.")
    }
    get("delete-user-account") {
        s.users.remove(me)
        done("Your account has been deleted.")
    }
    post("contact-queries") {
        val text = str("message", "query", "description")
        if (text.isBlank()) fail(400, "Please enter your message.")
        else {
            s.submitted += obj("kind" to "query", "user_id" to me.user_id, "message" to text)
            println("[stand-in mail] support query from ${me.email_address}: $text")
            done("Your query has been sent. We will get back to you soon.")
        }
    }
}

/** Creates the account of a sign-up (an e-mail one needs its address verified first) and answers as a log in. */
private fun Call.register(social: Boolean): Reply {
    val email = str("email_address").lowercase()
    val username = str("username")
    val code = str("referral_code")
    val referrer = s.users.firstOrNull { code.isNotEmpty() && it.referral_code.equals(code, ignoreCase = true) }
    return when {
        email.isEmpty() || username.isEmpty() -> fail(400, "Please fill in your e-mail address and username.")
        !social && str("password").isEmpty() -> fail(400, "Please enter a password.")
        s.userByEmail(email) != null -> fail(400, "This e-mail address is already registered.")
        s.users.any { it.username.equals(username, ignoreCase = true) } -> fail(400, "This username is already taken.")
        !social && email !in s.verified -> fail(400, "Please verify your e-mail address first.")
        code.isNotEmpty() && referrer == null -> fail(400, "Invalid referral code.")
        else -> {
            val start = s.settings.new_user
            val id = s.nextId()
            val specialities = body.get("speciality_id")?.takeIf { it.isJsonArray }?.asJsonArray?.joinToString(",") { it.asString }
            val user = User(
                user_id = id, email_address = email, password = str("password"), auth_token = s.newToken(),
                fullname = str("full_name", "fullname"), username = username, dob = str("dob"), country = str("country"),
                state = str("state"), college = str("college"), clasification_id = int("clasification_id"),
                speciality_id = specialities ?: str("speciality_id"), profile_pic = str("profile_pic"),
                referral_code = username.filter { it.isLetterOrDigit() }.uppercase().take(6) + id, invited_by = referrer?.user_id ?: 0,
                credential_id = str("credential_id"), social_type = str("social_type"),
                pills = start.pills, lives = start.lives, fifty_fifty = start.fifty_fifty, time_stop = start.time_stop, respin = start.respin,
            )
            s.users += user
            s.verified -= email
            logIn(user)
        }
    }
}

private fun Call.logIn(user: User): Reply {
    if (user.blocked) return fail(403, "Your account has been blocked by the admin.")
    user.device["device_type"] = str("device_type")
    user.device["device_token"] = str("device_token")
    return ok(obj("user_Details" to user.details()))
}
