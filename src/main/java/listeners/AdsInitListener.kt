package listeners

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Hears that the ads SDK has finished initializing; MainActivity and TonePlayer both pass it.
 */
class AdsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // This only logs; the status passed in is not read.
        Log.d("Ads", "initialized")
    }
}
