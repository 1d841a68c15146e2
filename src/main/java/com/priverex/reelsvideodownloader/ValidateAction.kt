/*
 * Stores the given action in the shared ref, then passes the validator a wrapper that runs that
 * action.
 */
package com.priverex.reelsvideodownloader

import kotlin.jvm.internal.Ref

internal class ValidateAction(
    private val validate: Ref.ObjectRef<() -> Unit>,
    private val validator: (() -> Unit) -> Unit
) : (() -> Unit) -> Unit {
    override fun invoke(action: () -> Unit) {
        validate.element = action
        validator { action() }
    }
}
