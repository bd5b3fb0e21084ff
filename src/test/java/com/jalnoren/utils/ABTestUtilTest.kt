/*
 * Robolectric tests of ABTestUtil's group handling. init writes an AB-test JSON file naming a
 * state, resets the helper's private state, clears the log and starts the helper again. Each test
 * then checks which launch event is logged and what isShowOpenScreen returns for that group. With
 * no file, no event is sent and the open screen is shown.
 */
package com.jalnoren.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ABTestUtilTest {

    /** Starts the helper as App does, with an AB-test file giving [state], or with no file when null. */
    private fun init(state: String?) {
        val file = File.createTempFile("abtest", ".json")
        // With null the temp file is deleted, so reading it fails.
        if (state == null) file.delete() else file.writeText("""{"YOUR_ABTEST_APP_KEY": {"state": "$state"}}""")
        System.setProperty("abtest.file", file.path)
        // Resets the private current state to "empty" by reflection so each init starts over
        // within one test.
        ABTestUtil::class.java.getDeclaredField("mCurrState").apply { isAccessible = true }.set(ABTestUtil, "empty")
        ShadowLog.clear()
        ABTestUtil.init()
    }

    private fun events() = ShadowLog.getLogsForTag("AiolosAnalytics").map { it.msg }

    @Test
    fun groupDecidesOpenScreenAndLaunchEvent() {
        init("none")
        assertEquals(listOf("event 04E9DC45E6A9FB286469912BC2BF848F [mobile]"), events())
        assertFalse(ABTestUtil.isShowOpenScreen())

        init("once")
        assertEquals(listOf("event 01DA11D098AF2C617DE0409FF944C675 [mobile]"), events())
        assertTrue(ABTestUtil.isShowOpenScreen())
        // For the once group, only the first call shows the open screen.
        assertFalse(ABTestUtil.isShowOpenScreen())

        init("old")
        assertEquals(listOf("event 6B3C04997E2CB0957D397AC5C66338CA [mobile]"), events())
        assertTrue(ABTestUtil.isShowOpenScreen())
    }

    @Test
    fun welcomeEventCarriesGroupAndSecondsSinceInit() {
        init("once")
        ShadowLog.clear()
        ABTestUtil.sendIntoWelcomeSenceEvent()
        // The second event adds whole seconds since init, 0s here because it follows init at once.
        assertEquals(
            listOf("event 51AB7231467A5ED23B779DF3E85BABE4 [mobile]", "event 2F9A8B2EAB3B7F687EA68AC8A0ECBA02 [mobile, 0s]"),
            events()
        )
    }

    @Test
    fun noGroupKnownSendsNoEvent() {
        init(null)
        ABTestUtil.sendIntoWelcomeSenceEvent()
        assertEquals(emptyList<String>(), events())
        // With no group known, the open screen is still shown.
        assertTrue(ABTestUtil.isShowOpenScreen())
    }
}
