package com.dramerix.woringtones

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.acra.ACRA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.ToneRepository

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun launcherShowsEveryToneWithCrashReporting() {
        val list = launch().get().findViewById<RecyclerView>(R.id.recyclerView)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(ToneRepository.all.map { it.title }, titles)
        assertTrue(ACRA.isInitialised)
    }
}
