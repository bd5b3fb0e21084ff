/*
 * Shows a course app's icon, unit name and app name on a card, and downloads, installs or launches
 * that app when the card is tapped. One integer, state, holds one of the four companion constants.
 * initDownloadStatus sets it from whether the app is already installed or downloaded, and the
 * DownloadManager callback moves it forward as progress reports arrive. Each change is followed by
 * updateView, which posts a UI refresh that shows or hides the progress bar, swaps the corner
 * icon, and starts or stops the bouncing arrow. A finished download goes straight into in-app
 * installation.
 */
package com.jalnoren.plugin.parentcenter.widget.rectview

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.utils.AppDownloadUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.ResourceUtil
import com.jalnoren.utils.UrlUtil
import com.jalnoren.utils.download.DownloadInfo
import com.jalnoren.utils.download.DownloadManager
import com.jalnoren.utils.download.InstallInfo
import com.jalnoren.utils.download.InstallListener
import com.jalnoren.utils.download.InstallManager
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.ViewAdapter
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.PersonalizedCourseAppBean
import com.jalnoren.plugin.parentcenter.dialog.ConfirmDialog
import com.jalnoren.plugin.parentcenter.util.NetworkHelper
import com.bumptech.glide.Glide

import java.io.File

//课程
class DownloadAppView : RelativeLayout {


    /**
     * Provides the icon path and URL, the names, appKey, downloadUrl and size. Only the header
     * binding in initView allows null. The tap handler, download, install and status paths all
     * dereference it with !!, so they need a non-null bean.
     */
    val courseBean: PersonalizedCourseAppBean?
    var state: Int = STATE_UNDOWNLOAD
    // 下载箭头动画
    private var arrowAnimator: ObjectAnimator? = null

    /**
     * This is the only constructor, so the view is built in code rather than inflated from XML,
     * and initView gets null attributes.
     */
    constructor(context: Context, courseBean: PersonalizedCourseAppBean?) : super(context) {
        this.courseBean = courseBean
        initView(context,null)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the layout's children become children of this view, and every
        // later findViewById on this view relies on that. The ViewAdapter calls after it scale
        // sizes, margins, padding and text from design units.
        LayoutInflater.from(context).inflate(R.layout.view_download_app, this, true)

        //最顶部
        ViewAdapter.adaptImage(findViewById(R.id.rel_top), 400f, 340f, 0f, 38f, 0F, 0F)
        ViewAdapter.adaptSize(findViewById(R.id.img_icon), 266f, 266f)
        ViewAdapter.adaptImage(findViewById(R.id.pb_downloadeding), 238f, 42f, 0f, 0f, 0f, 16f)

        //左下角
        ViewAdapter.adaptSize(findViewById(R.id.lin_left_bottom), 288f, 0f)
        ViewAdapter.adaptPadding(findViewById(R.id.lin_left_bottom), 30F, 20F, 30F, 20F)
        ViewAdapter.adaptTextSize(findViewById(R.id.tv_course_name), 40)
        ViewAdapter.adaptTextSize(findViewById(R.id.tv_app_name), 40)
        ViewAdapter.adaptMargin(findViewById(R.id.tv_app_name), 0f, 14f, 0f, 0f)

        //右下角
        ViewAdapter.adaptSize(findViewById(R.id.rel_right_bottom), 112f, 0f)
        ViewAdapter.adaptSize(findViewById(R.id.img_dlicon), 80f, 80F)
        ViewAdapter.adaptSize(findViewById(R.id.img_dlicon_arrow), 80f, 80F)
        ViewAdapter.adaptSize(findViewById(R.id.img_top_icon), 80f, 54F)


        // A local icon file is used first. Otherwise iconUrl is treated as relative and prefixed
        // with the base URL.
        courseBean?.let {
            if (File(it.iconPath).exists()) {
                Glide.with(context).load(it.iconPath).into(findViewById<ImageView>(R.id.img_icon))
            } else {
                Glide.with(context).load(UrlUtil.getBaseUrl() + it.iconUrl).into(findViewById<ImageView>(R.id.img_icon))
            }
            findViewById<TextView>(R.id.tv_course_name).text = it.unitName
            findViewById<TextView>(R.id.tv_app_name).text = it.appName
        }

        setOnClickListener {
            // Order matters. An installed app is launched, an already downloaded APK is installed,
            // and only otherwise, when no download is running, does a download start.
            if (ApkUtil.isInstalled(courseBean!!.appKey)) {
                ApkUtil.launchApp(courseBean!!.appKey, false)
            } else if (ApkUtil.isApkDownloaded(courseBean!!.appKey)) {
                installApk(courseBean!!.appKey)
            } else if (state != STATE_DOWNLOADING) {
                // The event is recorded before the route is chosen, so it is counted even if the
                // user later cancels the dialog or the network is down.
                AiolosAnalytics.get().recordEvent("8C6A44C4A2A1260AEA330B0AA081B62F")
                if (AppDownloadUtil.isExternalDownload()) {
                    // An external market handles the download here, so this view's state is not
                    // changed on this path.
                    BusinessMarketUtil.openDownloadMarket(courseBean!!.appKey)
                } else {
                    if (NetworkHelper.isConnected(context)) {
                        if (!NetworkHelper.isWifi()) {
                            // On a connected network that is not Wi-Fi, the user confirms first,
                            // with the size shown in MB. Cancelling does nothing, so state stays
                            // as it was.
                            ConfirmDialog(context, courseBean!!.appName, "${NetworkHelper.getSizeMb(courseBean!!.size)}M", object : ConfirmDialog.Callback {
                                override fun confirm() {
                                    downloadApp()
                                }

                                override fun cancel() {
                                }
                            }).show()
                        } else {
                            downloadApp()
                        }
                    } else {
                        // With no connection only a toast is shown, and no download or state
                        // change happens.
                        ToastUtil.show(ResourceUtil.getString(R.string.bb_network_error))
                    }
                }
            }
        }
            // Runs once during construction, so a card for an app that is already installed or
            // downloaded starts in that state instead of STATE_UNDOWNLOAD.
            initDownloadStatus()

    }

    @SuppressLint("WrongConstant")
    fun downloadAnimation() {
        // Posted so the animation reads img_icon's y after layout has positioned it. The arrow
        // bounces between that y and 20 scaled units above it. With a scale of 1.5 it moves 30 px
        // up, reversing every 500 ms, until the state leaves downloading or the view is detached.
        findViewById<ImageView>(R.id.img_dlicon_arrow)!!.post(Runnable {
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.img_dlicon_arrow),
                "y",
                findViewById<ImageView>(R.id.img_icon)!!.y,
                findViewById<ImageView>(R.id.img_icon)!!.y - App.get().scale * 20
            )
            animator.duration = 500  // animation duration in milliseconds
            animator.interpolator = DecelerateInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE // repeat animation indefinitely
            animator.repeatMode = ValueAnimator.REVERSE  // repeat animation in reverse direction

            // The earlier animator is cancelled before it is replaced, so repeated calls leave at
            // most one animator running.
            arrowAnimator?.cancel()
            arrowAnimator = animator
            // state is checked only when the posted runnable runs. If the download has left the
            // downloading state by then, the animator is stored but never started.
            if (state == STATE_DOWNLOADING) animator.start()
        })
    }

    /**
     * All later state changes for this download come from the callback registered below, keyed by
     * appKey.
     */
    private fun downloadApp() {
        //统计事件
        AiolosAnalytics.get().recordEvent("ABDB6566823AC305BDEC9E5503EE235D", "个性化课程表", courseBean!!.appKey)

        DownloadManager.get().download(courseBean!!.downloadUrl, courseBean!!.appKey, object : DownloadManager.Callback {
            override fun onUpdate(progress: DownloadInfo) {
                // The bar's max follows totalSize on every report, so a size that changes between
                // reports rescales the bar instead of overflowing it.
                findViewById<ProgressBar>(R.id.pb_downloadeding).max = progress.totalSize.toInt()
                findViewById<ProgressBar>(R.id.pb_downloadeding).progress = progress.currentSize.toInt()
                // onUpdate fires repeatedly. Statuses other than downloading, completed and failed
                // update only the progress bar and leave state unchanged.
                when (progress.status) {
                    //下载中
                    DownloadInfo.STATUS_DOWNLOADING -> {
                        // Refresh only on the transition into downloading. Each updateView in that
                        // state calls downloadAnimation, which restarts the arrow animation.
                        if (state != STATE_DOWNLOADING) {
                            state = STATE_DOWNLOADING
                            updateView()
                        }
                    }

                    // Completion sets the downloaded state, refreshes the view and starts
                    // installing at once. A failed install leaves the state at downloaded.
                    DownloadInfo.STATUS_COMPLETED -> {
                        //下载完成
                        AiolosAnalytics.get().recordEvent("8B5078A16B72CAF8C64425CC60934127", "个性化课程表", courseBean!!.appKey)
                        state = STATE_DOWNLOADED
                        updateView()
                        installApk(courseBean!!.appKey)
                    }

                    //下载失败
                    DownloadInfo.STATUS_FAILED -> {
                        // Going back to the undownloaded state lets the next tap start a new
                        // download. The toast asks the user to check the network.
                        state = STATE_UNDOWNLOAD
                        updateView()
                        ToastUtil.show("下载失败请检查网络再重试")
                    }
                }
            }
        })

    }

    /**
     * Acts only on the cached state, without rechecking the device or the network. The
     * undownloaded state downloads at once with no connectivity check and no dialog. The
     * downloading and installed states do nothing.
     */
    fun click() {

        if (state == STATE_UNDOWNLOAD) {
            downloadApp()
        } else if (state == STATE_DOWNLOADING) {
            //下载中不做处理
        } else if (state == STATE_DOWNLOADED) {
            //执行安装
            installApk(courseBean!!.appKey)
        } else if (state == STATE_INSTALLED) {

        }
    }

    fun initDownloadStatus(){
        // Installed is checked before downloaded, so an app that is installed and still has its
        // APK present shows as installed. The guards skip refreshes that would change nothing. If
        // neither check holds, state is left untouched.
        if (ApkUtil.isInstalled(courseBean!!.appKey)) {
            if (state != STATE_INSTALLED) {
                state = STATE_INSTALLED
                updateView()
            }
        } else if (ApkUtil.isApkDownloaded(courseBean!!.appKey)) {

            if (state != STATE_DOWNLOADED) {
                state = STATE_DOWNLOADED
                updateView()
            }
        }
    }

    fun updateView() {

        // The refresh is posted to the view's queue, so it runs on the UI thread after pending
        // work. The arrow animator is cancelled at the start of every refresh and restarted only
        // in the downloading state.
        findViewById<ProgressBar>(R.id.pb_downloadeding).post {
            arrowAnimator?.cancel()
            if (state == STATE_UNDOWNLOAD) {
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlicon)!!.setImageResource(R.mipmap.icon_download)
                findViewById<ImageView>(R.id.img_dlicon_arrow)!!.visibility = View.GONE

            } else if (state == STATE_DOWNLOADING) {
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_dlicon)!!.setImageResource(R.mipmap.download_bottom)
                findViewById<ImageView>(R.id.img_dlicon_arrow)!!.visibility = View.VISIBLE
                downloadAnimation()
            } else if (state == STATE_DOWNLOADED) {
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.visibility = View.VISIBLE
                // The bar is forced to 100 of 100, so a downloaded app always shows a full bar
                // whatever sizes were last reported.
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.max = 100
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.progress = 100
                findViewById<ImageView>(R.id.img_dlicon)!!.setImageResource(R.mipmap.icon_download)
                findViewById<ImageView>(R.id.img_dlicon_arrow)!!.visibility = View.GONE
            } else if (state == STATE_INSTALLED) {
                findViewById<ProgressBar>(R.id.pb_downloadeding)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.img_dlicon)!!.setImageResource(R.mipmap.icon_insta_complete)
                findViewById<ImageView>(R.id.img_dlicon_arrow)!!.visibility = View.GONE
            }
        }


    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops the infinite animator from running once the view leaves the
        // window.
        arrowAnimator?.cancel()
    }

    //app内安装
    private fun installApk(apkName: String) {
        // Installation success only records an event and failure is ignored. Neither changes
        // state, so the installed state is reached only through initDownloadStatus.
        val installApkInfo = InstallInfo(apkName)
        installApkInfo.setListener(object : InstallListener {
            override fun onFailure(info: InstallInfo) {

            }

            override fun onSuccess(info: InstallInfo) {
                AiolosAnalytics.get().recordEvent("42969FABE7CBD617B22A44600588A66A", "个性化课程表", courseBean!!.appKey)
            }

        })

        InstallManager.get().install(installApkInfo)

    }

    /**
     * These four values are the only states the code assigns, and the click handlers, updateView
     * and the two properties below compare against them.
     */
    companion object {

        val STATE_UNDOWNLOAD = 0 //未下载
        val STATE_DOWNLOADING = 1  //下载中
        val STATE_DOWNLOADED = 2  //已下载
        val STATE_INSTALLED = 3 //已安装


    }

    /**
     * Reads the cached state and does not query the device, so it can lag behind an installation
     * until initDownloadStatus runs again.
     */
    val isInstalled: Boolean get() {
       return state == STATE_INSTALLED
    }

    val isDownloaded: Boolean get() {
        return state == STATE_DOWNLOADED
    }

}
