/*
 * Each invoke queries InternalCore.getAaid with the held context and returns the result's id
 * string.
 */
package com.ogury.cm.util.aaid

import android.content.Context
import com.ogury.core.internal.InternalCore

internal class AaidIdProvider(private val context: Context) : () -> String {
    override fun invoke(): String = InternalCore.getAaid(context).id
}
