/*
 * Robolectric tests of the remote config module that BaseAppModule hands out. A fetch reads the
 * properties file named by the remoteconfig.file system property, which the companion object
 * creates with one entry per getter type. Callbacks are kept under string keys and told each fetch
 * result on a background thread. The second test first forces a failed fetch. It then checks that
 * a reused key replaces its callback and that a removed, empty-keyed, null or throwing callback
 * doesn't disturb the others. It also checks that callbacks removing themselves mid-dispatch are
 * still told once, and that a callback added after the config is ready is told at once.
 */
package com.jalnoren.plugin.remoteconfig

import android.os.Looper
import com.jalnoren.base.constants.AppModuleName
import com.jalnoren.plugins.interfaces.IFireBaseRemoteConfig
import com.jalnoren.plugins.interfaces.IFireBaseRemoteConfig.FirebaseRemoteConfigCallback
import com.sinyee.jalnoren.baseservice.template.BaseAppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    companion object {
        /**
         * Four entries, one each for the boolean, double, long and string getters.
         */
        private val configFile: File = File.createTempFile("remoteconfig", ".properties").apply {
            writeText("flag=true\nratio=1.5\ncount=42\ngreeting=hello\n")
        }

        @BeforeClass
        @JvmStatic
        fun setConfigFile() {
            System.setProperty("remoteconfig.file", configFile.path)
        }
    }

    private val module: IFireBaseRemoteConfig = BaseAppModule.getModule(AppModuleName.RemoteConfig)

    /** Records what a callback is told, and on which thread. */
    private fun recorder(results: LinkedBlockingQueue<Boolean>) = FirebaseRemoteConfigCallback {
        // If this assertion fails it throws on the callback's thread and nothing is queued, so
        // next() times out with null and the test's own comparison fails.
        assertNotSame(Looper.getMainLooper().thread, Thread.currentThread())
        results.add(it)
    }

    /**
     * Returns null after 5 seconds without a result.
     */
    private fun LinkedBlockingQueue<Boolean>.next() = poll(5, TimeUnit.SECONDS)

    @Test
    fun moduleStartedByAppServesFetchedValuesAndCallsBack() {
        val results = LinkedBlockingQueue<Boolean>()
        module.addRemoteConfigCallback("start", recorder(results))
        // The module is already fetching, started when the app came up, so the first result
        // arrives without an explicit initSDK.
        assertEquals(true, results.next())
        assertTrue(module.getBooleanConfig("flag"))
        assertEquals(1.5, module.getDoubleConfig("ratio"), 0.0)
        assertEquals(42L, module.getLongConfig("count"))
        assertEquals("hello", module.getStringConfig("greeting"))
        // A missing key reads as an empty string.
        assertEquals("", module.getStringConfig("missing"))
    }

    @Test
    fun callbacksAreKeyedGuardedAndToldOfFailure() {
        System.setProperty("remoteconfig.file", "/no/such/file")
        val failed = LinkedBlockingQueue<Boolean>()
        module.addRemoteConfigCallback("failed", recorder(failed))
        (module as PluginRemoteConfig).initSDK()
        // Drains results until the first false, skipping true results from a fetch still in
        // flight; a timeout gives null and !! throws.
        while (failed.next()!!) Unit
        assertFalse(RemoteConfigManager.getInstance().isConfigReady())

        val replaced = LinkedBlockingQueue<Boolean>()
        val newest = LinkedBlockingQueue<Boolean>()
        val removed = LinkedBlockingQueue<Boolean>()
        module.addRemoteConfigCallback("k", recorder(replaced))
        module.addRemoteConfigCallback("boom", FirebaseRemoteConfigCallback { throw IllegalStateException() })
        // Reusing key k replaces the first callback, so replaced must stay empty.
        module.addRemoteConfigCallback("k", recorder(newest))
        module.addRemoteConfigCallback("x", recorder(removed))
        module.removeRemoteConfigCallback("x")
        // The removed queue is also registered under an empty key, and the test still expects it
        // to stay empty.
        module.addRemoteConfigCallback("", recorder(removed))
        module.addRemoteConfigCallback("null", null)
        // Callbacks that remove themselves while being told.
        val selfRemoving = LinkedBlockingQueue<Boolean>()
        for (key in listOf("once1", "once2")) {
            // Each callback removes itself while results are being dispatched; both must still be
            // told once.
            module.addRemoteConfigCallback(key, FirebaseRemoteConfigCallback { module.removeRemoteConfigCallback(key); selfRemoving.add(it) })
        }

        System.setProperty("remoteconfig.file", configFile.path)
        module.initSDK()
        assertEquals(true, newest.next())
        assertEquals(listOf(true, true), List(2) { selfRemoving.next() })
        assertTrue(replaced.isEmpty() && removed.isEmpty())

        // Once the config is ready, a new callback is told at once.
        val late = LinkedBlockingQueue<Boolean>()
        module.addRemoteConfigCallback("late", recorder(late))
        assertEquals(true, late.next())
    }
}
