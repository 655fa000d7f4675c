package com.norteren.doevstream.start

import android.app.Activity
import android.app.PictureInPictureParams
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/**
 * The TV's picture-in-picture as the system keeps it for an activity: the parameters it last set
 * (auto-enter when the user leaves) and whether it is in the window now (the host keeps neither).
 */
@Implements(Activity::class)
class PipWindow : ShadowActivity() {
    var params: PictureInPictureParams? = null
    var pinned = false

    @Implementation
    protected fun setPictureInPictureParams(params: PictureInPictureParams) { this.params = params }

    @Implementation
    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean = true.also { pinned = true }

    @Implementation
    override fun isInPictureInPictureMode(): Boolean = pinned
}
