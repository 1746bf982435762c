/*
 * Starts ACRA crash reporting as soon as the application process is created.
 */
package com.dramerix.woringtones

import android.app.Application
import org.acra.ACRA
import org.acra.annotation.AcraMailSender

@AcraMailSender(mailTo = "")
class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ACRA.init(this)
    }
}
