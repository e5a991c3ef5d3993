package com.chad.mexicocalendario.helper

import android.os.Build

/**
 * SDK_INT is fixed for the process, so every call returns the same level.
 */
object VersionHelper {
    /** The device's SDK level. */
    fun sdk() = Build.VERSION.SDK_INT
}
