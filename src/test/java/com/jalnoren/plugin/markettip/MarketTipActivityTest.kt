/*
 * Robolectric tests for MarketTipActivity, the market install guide. Each test opens the page with
 * a fixed app key and name plus a chosen channel and ad place. It then checks images, layout
 * widths, orientation and the analytics lines captured by ShadowLog, and finally that a market
 * details intent was started and the page is finishing.
 */
package com.jalnoren.plugin.markettip

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.plugin.markettip.activity.MarketTipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MarketTipActivityTest {

    /**
     * Event ids as logged; the bracketed part carries the channel name and the ad place label.
     */
    private val showEvent = "event 4E0CF68EB3F07A3FDE03F8AEB49945C1"
    private val clickEvent = "event D2730283B87D47E21C512A212336A34D"

    /**
     * Sets App.channel before building so the page sees it. setup=true runs the page through
     * resume, while false stops after onCreate.
     */
    private fun open(channel: String, adPlace: String = "1", setup: Boolean = true): ActivityController<MarketTipActivity> {
        App.get().channel = channel
        val intent = Intent(App.get(), MarketTipActivity::class.java)
            .putExtra("app_key", "com.example.game").putExtra("app_name", "Game").putExtra("ad_place", adPlace)
        val controller = Robolectric.buildActivity(MarketTipActivity::class.java, intent)
        return if (setup) controller.setup() else controller.create()
    }

    /**
     * Fails the test with an exception unless the view holds a BitmapDrawable.
     */
    private fun MarketTipActivity.image(id: Int) = (findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap

    /**
     * Messages logged under the analytics tag, in order; ShadowLog keeps them for the whole test
     * unless cleared.
     */
    private fun events() = ShadowLog.getLogsForTag("AiolosAnalytics").map { it.msg }

    private fun assertOpenedMarket(page: MarketTipActivity) {
        // nextStartedActivity pops the oldest started intent, so each call checks a fresh launch.
        assertEquals("market://details?id=com.example.game", shadowOf(App.get()).nextStartedActivity.dataString)
        assertTrue(page.isFinishing)
    }

    @Test
    fun pageShowsAppAndOpensMarketWhenTheTipSoundEnds() {
        // This is the file PersonalizedCourseAppBean.iconPath gives for this key when writeSDCard
        // is false, so the page loads this 7x7 image.
        val icon = File(App.get().filesDir, "com.sinyee.jalnoren/icons/com.example.game.png")
        icon.parentFile!!.mkdirs()
        icon.outputStream().use { Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Every media source reports 600 ms duration and no preparation delay, since Robolectric's
        // player needs info for each source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        val page = open("A004").get()

        assertEquals(7, page.image(R.id.iv_icon).width)
        assertEquals("Game", page.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertNotNull(page.findViewById<ImageView>(R.id.iv_install).animation)
        assertTrue((page.findViewById<ImageView>(R.id.iv_toot_tip_animation).drawable as AnimationDrawable).isRunning)
        assertEquals(listOf("$showEvent [小米, 开屏]", "page 安装引导页面"), events())

        // The page is not finished 400 ms in, but the market is open by 1200 ms, after the 600 ms
        // sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(page.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertOpenedMarket(page)
        assertTrue(events().none { it.startsWith(clickEvent) })
    }

    @Test
    fun eachMarketChannelLaysOutItsOwnImages() {
        // channel to (name, background colour, install button's design width)
        val channels = mapOf(
            "A002" to Triple("360", 0xFFC8E6C9, 720), "A004" to Triple("小米", 0xFFFFE0B2, 1010),
            "A022" to Triple("三星", 0xFFBBDEFB, 582), "A017" to Triple("vivo", 0xFFE1BEE7, 816),
            "A023" to Triple("华为", 0xFFFFCDD2, 600), "A023_SDK" to Triple("华为", 0xFFFFCDD2, 600)
        )
        // These channels size against a 1080 design width, unlike App.scale: on a 720 px wide
        // screen, 1010 becomes 673.
        val scale = App.getPhoneConf().width / 1080f
        for ((channel, expected) in channels) {
            // Cleared each round so that events()[0] is this page's show event.
            ShadowLog.clear()
            val page = open(channel, "99").get()
            assertEquals(channel, "$showEvent [${expected.first}, ]", events()[0])
            val bg = page.image(R.id.iv_bg).getPixel(1, 1)
            // Compares the blue, green and red bytes of pixel (1,1) within 2 levels each, ignoring
            // alpha.
            assertTrue(channel, (0..16 step 8).all { abs((bg shr it and 0xFF) - (expected.second.toInt() shr it and 0xFF)) <= 2 })
            assertEquals(channel, (expected.third * scale).toInt(), page.findViewById<ImageView>(R.id.iv_install).layoutParams.width)
            assertNotNull(page.image(R.id.iv_bottom_view_mask))
        }
    }

    @Test
    fun huaweiFollowsTheSensorAndLaysOutAgainWhenRotated() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, open("A004").get().requestedOrientation)

        val controller = open("A023")
        val page = controller.get()
        // A023 follows the full sensor, while A004 stays in sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.requestedOrientation)
        assertTrue(page.image(R.id.iv_bg).height > page.image(R.id.iv_bg).width)

        // Qualifiers stay landscape for the rest of this test, and configurationChange makes the
        // same page lay out again.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(page.resources.configuration)
        assertTrue(page.image(R.id.iv_bg).width > page.image(R.id.iv_bg).height)
        // Landscape sizes against the long side over 1920: at height 1920, the install width is
        // 660.
        val scale = App.getPhoneConf().height / 1920f
        assertEquals((660 * scale).toInt(), page.findViewById<ImageView>(R.id.iv_install).layoutParams.width)

        // Opened while held in landscape, it lays out landscape at once.
        val landscape = open("A023").get()
        assertTrue(landscape.image(R.id.iv_bg).width > landscape.image(R.id.iv_bg).height)
    }

    @Test
    fun tapRecordsTheClickAndOpensMarket() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        // Tapped before the tip sound is due.
        val page = open("A017", "7", setup = false).get()
        // The click alone logs the event with A017's name and place 7's label, and opens the
        // market.
        page.findViewById<android.view.View>(R.id.markettip_rl_root).performClick()
        assertTrue(events().contains("$clickEvent [vivo, 巴士车]"))
        assertOpenedMarket(page)
        // No sound starts afterwards to open the market again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        // Null means nothing else was started after the popped market intent.
        assertNull(shadowOf(App.get()).nextStartedActivity)
    }

    @Test
    fun resumeAfterPauseOpensMarketWithoutTheClickEvent() {
        val controller = open("A002")
        // Pause followed by resume alone opens the market, with no click event logged.
        controller.pause().resume()
        assertOpenedMarket(controller.get())
        assertTrue(events().none { it.startsWith(clickEvent) })
    }
}
