/*
 * Checks under Robolectric how two view manager delegates route props and commands. Calls that
 * reach the LoggingViewManager are recorded as strings in calls; anything the delegate passes to
 * base view handling changes the real View instead. Each test builds a fresh delegate around the
 * shared manager and then asserts the exact call log.
 */
package com.facebook.react.viewmanagers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.valletra.example.LoggingViewManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactViewDelegatesTest {
    private val calls = mutableListOf<String>()
    private val manager = LoggingViewManager { calls += it }
    private val view = View(RuntimeEnvironment.getApplication())

    @Test
    fun valleTraPropsGoToManagerOrBase() {
        val delegate = ValleTraViewManagerDelegate(manager)
        delegate.setProperty(view, "storylyConfig", "{}")
        delegate.setProperty(view, "storylyConfig", null)
        // The manager does not handle opacity, so the base delegate applies it: the log stays at
        // two entries and the view's alpha becomes 0.25.
        delegate.setProperty(view, "opacity", 0.25)
        assertEquals(listOf("setStorylyConfig({})", "setStorylyConfig(null)"), calls)
        assertEquals(0.25f, view.alpha, 0f)
    }

    @Test
    fun valleTraCommandsReachManager() {
        val delegate = ValleTraViewManagerDelegate(manager)
        val withArg = listOf("approveCartChange", "rejectCartChange", "openStory", "openStoryWithId", "updateCart", "hydrateProducts")
        // The array lambda answers index i with "name#i", so each command reads argument 0 and
        // logs, for example, openStory(openStory#0).
        withArg.forEach { delegate.receiveCommand(view, it, ReadableArray { i -> "$it#$i" }) }
        // null args: these never read them; an unknown command does nothing
        val noArg = listOf("closeStory", "pauseStory", "resumeStory", "refresh")
        (noArg + "unknown").forEach { delegate.receiveCommand(view, it, null) }
        assertEquals(withArg.map { "$it($it#0)" } + noArg.map { "$it()" }, calls)
    }

    @Test
    fun storylyGroupPropsGoToBase() {
        val delegate = StorylyGroupViewManagerDelegate(manager)
        delegate.setProperty(view, "backgroundColor", Color.RED)
        // The group delegate never passes storylyConfig to the manager, so calls must stay empty
        // while backgroundColor still reaches the view.
        delegate.setProperty(view, "storylyConfig", "{}")
        assertEquals(Color.RED, (view.background as ColorDrawable).color)
        assertEquals(listOf<String>(), calls)
    }
}
