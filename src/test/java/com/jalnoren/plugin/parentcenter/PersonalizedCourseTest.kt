/*
 * Robolectric tests of the parent-center page's personalized course list: its tiles, the
 * download-all button, single-tile downloads, installs, launches and analytics events. The
 * companion object runs a loopback HTTP server over stubs/server and passes its address to the app
 * through the base.url system property. It sends APK bodies in two halves with a latch between
 * them, so a test can see a download midway. Each test sets package-manager and network state
 * through Robolectric shadows around launch(), clicks views, and pumps the main looper with
 * waitFor. It then reads tiles, dialogs, toasts, started intents and analytics log lines.
 */
package com.jalnoren.plugin.parentcenter

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.ui.fragment.PersonalizedCourseFragment
import com.jalnoren.plugin.parentcenter.widget.rectview.CourseGroupRectView
import com.jalnoren.plugin.parentcenter.widget.rectview.DownloadAppView
import com.jalnoren.utils.ApkUtil
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersonalizedCourseTest {

    companion object {
        /** An APK's body stops halfway until this opens. */
        @Volatile
        var gate = CountDownLatch(0)

        /**
         * When true, the server answers 404 for any .apk, which is how a test makes a download
         * fail.
         */
        @Volatile
        var apksMissing = false

        /** The sample course server in stubs/. */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The request path is appended to stubs/server, so a request for /a/b.apk reads
            // stubs/server/a/b.apk.
            createContext("/") { exchange ->
                val file = File("stubs/server" + exchange.requestURI.path)
                // && binds tighter than ||, so the 404 goes to paths that are not files, and to
                // APKs only while apksMissing is set.
                if (!file.isFile || apksMissing && file.name.endsWith(".apk")) {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    val bytes = file.readBytes()
                    // The header announces the full length while the body goes out in two writes,
                    // so the client sees a partial transfer in between.
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes, 0, bytes.size / 2)
                    exchange.responseBody.flush()
                    // The 5-second timeout lets the response finish even if a test never counts
                    // the latch down.
                    if (file.name.endsWith(".apk")) gate.await(5, TimeUnit.SECONDS)
                    // Subtracting rather than halving again keeps the odd byte: a 1,001-byte file
                    // goes out as 500 then 501.
                    exchange.responseBody.write(bytes, bytes.size / 2, bytes.size - bytes.size / 2)
                }
                exchange.close()
            }
            // A cached pool keeps a held APK from blocking list and icon requests; daemon threads
            // don't keep the JVM alive after the run.
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            start()
        }

        @BeforeClass
        @JvmStatic
        fun serveCourses() {
            // Runs before any test launches the page; port 0 in create gave a free port, which is
            // read back here.
            System.setProperty("base.url", "http://127.0.0.1:${server.address.port}/")
        }
    }

    /**
     * Package names used both as course app keys and as the packages that install() registers.
     */
    private val math = "com.jalnoren.sample.math"
    private val words = "com.jalnoren.sample.words"
    private val music = "com.jalnoren.sample.music"
    /**
     * Assigned by launch(); page and button are getters, so they always read the current activity.
     */
    private lateinit var controller: ActivityController<ParentCenterActivity>
    private val page get() = controller.get()
    private val button get() = page.findViewById<TextView>(R.id.tv_per_download_all)

    /**
     * Companion state outlives each test, so this reopens the gate and serves APKs again, and sets
     * channel A001, under which the tests expect downloads inside the app rather than the market.
     */
    @Before
    fun inAppDownloads() {
        App.get().channel = "A001"
        gate = CountDownLatch(0)
        apksMissing = false
    }

    private fun launch() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ParentCenterActivity::class.java).setup()
        // The course list arrives from the server off the main thread, so this waits until all
        // three tiles exist.
        waitFor { tiles().size == 3 }
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 seconds, before
     * failing; idling runs callbacks that background work has posted.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * Only LinearLayout children of lin_apps count as rows; other children are skipped.
     */
    private fun rows(): List<LinearLayout> = page.findViewById<LinearLayout>(R.id.lin_apps).let { apps ->
        (0 until apps.childCount).map { apps.getChildAt(it) }.filterIsInstance<LinearLayout>()
    }

    /**
     * Every child of a row is cast to DownloadAppView, so any other view there throws
     * ClassCastException.
     */
    private fun tiles() = rows().flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as DownloadAppView } }

    /**
     * Throws NoSuchElementException if no tile has that key, and NullPointerException if a tile
     * has no courseBean.
     */
    private fun tile(appKey: String) = tiles().first { it.courseBean!!.appKey == appKey }

    /**
     * Gives the resource id the state icon was created from, for comparison with R.mipmap ids.
     */
    private fun DownloadAppView.stateImage() = shadowOf(findViewById<ImageView>(R.id.img_dlicon).drawable).createdFromResId

    /**
     * Null leaves no active network; otherwise the active network is connected with the given
     * type.
     */
    private fun network(type: Int?) {
        val connectivity = App.get().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
    }

    private fun addActivity(component: ComponentName, filter: IntentFilter) {
        shadowOf(App.get().packageManager).addActivityIfNotPresent(component)
        shadowOf(App.get().packageManager).addIntentFilterForActivity(component, filter)
    }

    /**
     * A launcher activity in the appKey package; the page then shows the course as installed.
     */
    private fun install(appKey: String) =
        addActivity(ComponentName(appKey, "$appKey.Main"), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

    /**
     * An activity for ACTION_VIEW on file URIs of the APK MIME type, so install intents resolve;
     * tests add it before expecting installer starts.
     */
    private fun addInstaller() = addActivity(ComponentName("com.android.packageinstaller", "Installer"),
        IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("file"); addDataType("application/vnd.android.package-archive") })

    /**
     * A small file at the path ApkUtil gives, with parent directories created, which the page
     * treats as a finished download.
     */
    private fun download(appKey: String) = ApkUtil.getApkFile(appKey).apply { parentFile!!.mkdirs() }.writeText("apk")

    /**
     * Analytics log lines, formatted as "event <id> [values]".
     */
    private fun events() = ShadowLog.getLogsForTag("AiolosAnalytics").map { it.msg }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun launcherShowsTheCoursesThreeToARowAndFetchesMissingIcons() {
        launch()
        assertEquals(page, App.get().mainActivity)
        assertEquals(1, rows().size)
        assertEquals("Unit 2", tile(words).findViewById<TextView>(R.id.tv_course_name).text.toString())
        assertEquals("Word Train", tile(words).findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(R.mipmap.icon_download, tile(words).stateImage())
        assertEquals(3, page.findViewById<LinearLayout>(R.id.lin_per_messages).childCount)
        assertEquals("\u4e00\u952e\u9886\u53d6", button.text.toString())
        assertTrue(button.isEnabled)
        // Icons are fetched in the background; this waits until every tile's icon file exists.
        waitFor { tiles().all { File(it.courseBean!!.iconPath).exists() } }
        // Only checks that the view can be built on this page without throwing.
        CourseGroupRectView(page)
    }

    @Test
    fun resumeRecountsCoursesAndTellsOnceWhenAllAreInstalled() {
        // Before launch: math installed, words and music downloaded but not installed.
        install(math)
        download(words)
        download(music)
        launch()
        assertEquals(R.mipmap.icon_insta_complete, tile(math).stateImage())
        assertEquals(100, tile(words).findViewById<ProgressBar>(R.id.pb_downloadeding).progress)
        // Still enabled, because two courses remain uninstalled.
        assertTrue(button.isEnabled)

        install(words)
        install(music)
        // Pausing and resuming makes the page recount after the two installs.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("\u8bfe\u7a0b\u5df2\u9886\u53d6", button.text.toString())
        assertFalse(button.isEnabled)
        assertEquals(R.mipmap.icon_insta_complete, tile(music).stateImage())
        assertEquals("课程已全部安装", shadowOf(latestDialog()).message.toString())

        // A second resume with nothing changed must add no dialog, which is the "once" in the test
        // name.
        val shown = ShadowDialog.getShownDialogs().size
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun downloadAllAsksOffWifiWithTheSizeLeftThenDownloadsEveryCourse() {
        install(math)
        launch()
        // With no network the click only toasts and opens no dialog.
        network(null)
        button.performClick()
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast())

        network(ConnectivityManager.TYPE_MOBILE)
        gate = CountDownLatch(1)
        button.performClick()
        val dialog = latestDialog()
        // The size left to fetch excludes the installed math; music alone shows 1.0M in the tile
        // test.
        assertEquals("4.0M", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Counts the installed math as 1 of 3 while both downloads are held at the gate.
        assertEquals("\u5df2\u9886\u53d6 1/3", button.text.toString())
        assertFalse(button.isEnabled)
        assertTrue(events().contains("event 8C6A44C4A2A1260AEA330B0AA081B62F []"))

        // The installer is added before releasing the gate, so the install intents that follow
        // resolve.
        addInstaller()
        gate.countDown()
        waitFor { tile(words).state == DownloadAppView.STATE_DOWNLOADED && tile(music).state == DownloadAppView.STATE_DOWNLOADED }
        // Compared as sets, because the two downloads can finish in either order.
        val installers = List(2) { shadowOf(App.get()).nextStartedActivity.data }.toSet()
        assertEquals(setOf(words, music).map { Uri.fromFile(ApkUtil.getApkFile(it)) }.toSet(), installers)

        // A connectivity change ends the one-tap state.
        App.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Delivers the broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)
    }

    @Test
    fun tileDownloadsWithProgressAfterAskingOffWifi() {
        launch()
        network(null)
        tile(music).performClick()
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast())

        network(ConnectivityManager.TYPE_MOBILE)
        // Holds the APK after its first half so the tile can be seen mid-download.
        gate = CountDownLatch(1)
        tile(music).performClick()
        assertEquals("1.0M", shadowOf(latestDialog()).message.toString())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { tile(music).state == DownloadAppView.STATE_DOWNLOADING }
        val progress = tile(music).findViewById<ProgressBar>(R.id.pb_downloadeding)
        assertFalse(ApkUtil.isApkDownloaded(music))
        // With half the bytes sent, progress is strictly between 0 and max.
        assertTrue(progress.progress in 1 until progress.max)
        assertEquals(View.VISIBLE, tile(music).findViewById<ImageView>(R.id.img_dlicon_arrow).visibility)

        addInstaller()
        gate.countDown()
        waitFor { tile(music).state == DownloadAppView.STATE_DOWNLOADED }
        // The completion event carries the page label and the package.
        assertTrue(events().contains("event 8B4D4F8760C089DB788F260A9D44AB5F [个性化课程表, $music]"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(App.get()).nextStartedActivity.action)
        // A package-added broadcast naming music makes the page record the install event.
        App.get().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$music")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events().contains("event 425B75D8FBDF2BCB5A9828F3F481BCA7 [个性化课程表, $music]"))

        network(ConnectivityManager.TYPE_WIFI)
        // On Wi-Fi no dialog is shown, so the 404 turns straight into a failure toast and the tile
        // returns to undownloaded.
        apksMissing = true
        tile(words).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "下载失败请检查网络再重试" }
        assertEquals(DownloadAppView.STATE_UNDOWNLOAD, tile(words).state)
    }

    @Test
    fun tileLaunchesInstalledAppsInstallsDownloadedOnesAndUsesTheMarketOnMarketChannels() {
        install(math)
        download(words)
        launch()
        addInstaller()
        tile(math).performClick()
        // An installed course's tile starts that package's launcher activity.
        assertEquals(math, shadowOf(App.get()).nextStartedActivity.component!!.packageName)
        tile(words).performClick()
        // A downloaded course's tile opens the installer on its APK file.
        assertEquals(Uri.fromFile(ApkUtil.getApkFile(words)), shadowOf(App.get()).nextStartedActivity.data)

        // Under channel A004, a course that is neither installed nor downloaded goes to the
        // market.
        App.get().channel = "A004"
        tile(music).performClick()
        assertEquals("market://details?id=$music", shadowOf(App.get()).nextStartedActivity.dataString)
    }

    @Test
    fun closeButtonRecordsTheCloseAndTakesThePageAway() {
        launch()
        page.findViewById<ImageView>(R.id.img_course_info_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing records an event with no values, finishes the activity and removes the fragment.
        assertTrue(events().contains("event PersonalizedCourseClose []"))
        assertTrue(page.isFinishing)
        assertTrue(page.fragmentManager.fragments.none { it is PersonalizedCourseFragment })
    }
}
