/*
 * Adapts AaidCallback to a String-taking function that forwards each AAID to onSuccess.
 */
package com.ogury.cm.util.aaid

internal class AaidSuccessCallback(private val aaidCallback: AaidCallback) : (String) -> Unit {
    override fun invoke(aaid: String) {
        aaidCallback.onSuccess(aaid)
    }
}
