// Stand-in for Google Mobile Ads' initialization listener (see Ads.kt).
package com.google.android.gms.ads.initialization

/**
 * Empty here; the real one reports adapter states.
 */
class InitializationStatus

interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
