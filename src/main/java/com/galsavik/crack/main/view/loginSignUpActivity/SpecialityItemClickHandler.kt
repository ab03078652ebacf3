/*
 * Adapts a position-taking click callback by forwarding each position to
 * SignUpActivity.onItemClick.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

class SpecialityItemClickHandler(private val activity: SignUpActivity) : Function1<Int, Unit> {

    override fun invoke(position: Int) {
        activity.onItemClick(position)
    }
}
