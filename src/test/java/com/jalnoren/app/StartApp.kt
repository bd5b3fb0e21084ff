package com.jalnoren.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnoren.plugin.markettip.activity.MarketTipActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * Starts the app under Robolectric, its host here, and prints what each screen shows. Not a test (no surefire
 * pattern matches its name): mvn -q test -Dtest=StartApp -Dapp_key=... -Dapp_name=... -Dad_place=...
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The App is created first; then the launcher, as Android starts it.
        val main = App.get().packageManager.getLaunchIntentForPackage(App.get().packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(main.component!!.className) as Class<Activity>
        val launcher = Robolectric.buildActivity(launcherClass, main).setup().get()
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== launcher")
        printTexts(launcher.window.decorView)

        // The host plays the 0.6 s tip sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        val intent = Intent(App.get(), MarketTipActivity::class.java)
        listOf("app_key", "app_name", "ad_place").forEach { intent.putExtra(it, System.getProperty(it)) }
        val page = Robolectric.buildActivity(MarketTipActivity::class.java, intent).setup().get()
        println("== market install guide (channel ${App.get().channel})")
        printTexts(page.window.decorView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val market = shadowOf(App.get()).nextStartedActivity
        println("market intent: ${market?.action} ${market?.data}, page finished: ${page.isFinishing}")
        println("== log")
        ShadowLog.getLogsForTag("AiolosAnalytics").forEach { println(it.msg) }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
