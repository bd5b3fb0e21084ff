/*
 * Robolectric tests of the 360 ad plugin as reached through BannerManager. The first test takes
 * the plugin App registered under key "3" from the manager's private map and builds, closes and
 * destroys a float banner in the launcher's content view. The second test registers its own
 * callback and checks that PluginQihooAd's addBanner and removeBanner place and remove that
 * callback's view. JUnit makes a new instance for each test, so each test gets a fresh launcher
 * activity.
 */
package com.jalnoren.plugin.qihooad

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.banner.BannerManager
import com.jalnoren.plugin.parentcenter.ParentCenterActivity
import com.jalnoren.plugins.interfaces.IQihooAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QihooAdTest {

    private val launcher = Robolectric.buildActivity(ParentCenterActivity::class.java).setup().get()

    /**
     * Views added through addContentView end up in this content frame.
     */
    private val content: ViewGroup = launcher.findViewById(android.R.id.content)

    /**
     * The first TextView child of the content frame is taken to be the banner.
     */
    private fun adBanner(): TextView? =
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()

    @After
    fun clearConfig() {
        // Clears the ad id so a banner built in one test doesn't depend on another test's
        // property.
        System.clearProperty("config.A24")
    }

    @Test
    fun appRegistersPluginWhoseBannerShowsClosesAndReleases() {
        // Reads BannerManager's private callbacks map by reflection; the cast is unchecked.
        val registered = BannerManager::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
            .get(BannerManager.getInstance()) as Map<*, *>
        val plugin = registered["3"] as IQihooAd
        assertSame(launcher, App.get().mainActivity)

        // With config.A24 unset, building adds no banner.
        plugin.build360AdView()
        assertNull(adBanner())

        System.setProperty("config.A24", "ad-1")
        plugin.build360AdView()
        val banner = adBanner()!!
        assertEquals("广告 AD ad-1", banner.text.toString())
        assertEquals(Gravity.TOP, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        plugin.close360AdView()
        assertNull(adBanner())

        plugin.build360AdView()
        // Destroying also removes a banner that is showing.
        plugin.destory360AdView()
        assertNull(adBanner())
    }

    @Test
    fun bannerGoesThroughManagerToTheProvidersView() {
        val view = View(launcher)
        BannerManager.getInstance().register("3", object : BannerManager.BannerCallback {
            override fun getBannerStr(): String? = null
            override fun addBanner(gravity: Int) = false
            override fun removeBanner() {}
            override fun bulldAdView() = view
        })
        val plugin = PluginQihooAd()
        // addBanner returns true and attaches the callback's view to the content frame with bottom
        // gravity.
        assertTrue(plugin.addBanner(Gravity.BOTTOM))
        assertSame(content, view.parent)
        assertEquals(Gravity.BOTTOM, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        plugin.removeBanner()
        assertNull(view.parent)
    }
}
