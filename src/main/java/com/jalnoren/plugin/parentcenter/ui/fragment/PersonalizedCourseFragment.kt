/*
 * Shows a personalized course list as rows of download views and drives one bulk-fetch button from
 * counts of how many apps are installed or only downloaded. The presenter delivers the list to
 * updatePersonalizedCourse, which builds the rows, computes the counts and redraws the button;
 * onResume recounts after each return to the screen. initDownloadAllView is the single place that
 * picks the button state, and it starts or stops a repeating dot animation posted on the button. A
 * subscription to the "WIFI" bus event resets the bulk-click flag and redraws, and it is
 * unregistered in onDestroy.
 */
package com.jalnoren.plugin.parentcenter.ui.fragment

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.utils.RxBus
import com.jalnoren.utils.ResourceUtil
import com.jalnoren.utils.TaskUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.ViewAdapter
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.base.BaseFragment
import com.jalnoren.plugin.parentcenter.bean.PersonalizedCourseAppBean
import com.jalnoren.plugin.parentcenter.dialog.ConfirmDialog
import com.jalnoren.plugin.parentcenter.dialog.InstallTipDialog
import com.jalnoren.plugin.parentcenter.interfaces.RemoveFullScreenFragmentListener
import com.jalnoren.plugin.parentcenter.util.AppIconDownloader
import com.jalnoren.plugin.parentcenter.util.MessageHelper
import com.jalnoren.plugin.parentcenter.util.NetworkHelper
import com.jalnoren.plugin.parentcenter.ui.presenter.PersonalizedCoursePresenter
import com.jalnoren.plugin.parentcenter.ui.view.PersonalizedCourseView
import com.jalnoren.plugin.parentcenter.widget.rectview.DownloadAppView
import java.io.File
import rx.Observable

/**
 * 个性化推荐课表介绍
 */
class PersonalizedCourseFragment : BaseFragment<PersonalizedCourseView, PersonalizedCoursePresenter>(), PersonalizedCourseView {

    /**
     * Subscription to "WIFI" events from RxBus; kept so onDestroy can unregister the same
     * observable.
     */
    private var mWifiObservable: Observable<Boolean>? = null
    /**
     * Must be assigned by the host before the close icon is tapped, since the click handler
     * dereferences it with !!.
     */
    var mListener: RemoveFullScreenFragmentListener? = null
    /**
     * One entry per course app, in the order the presenter delivered them; its size is the total
     * that both counters are compared against.
     */
    private var mAppViews = ArrayList<DownloadAppView>()//定义一个存放自定义AppView类型的数据
    /**
     * 因为横向最多显示3个AppView,所以超出3个需要再添加一行LinearLayout
     */
    private var mLayouts = ArrayList<LinearLayout>()
    /**
     * Set true when a list arrives with at least one app not installed, so onResume shows the
     * install tip once when that gap closes.
     */
    private var showAllInstallationDialog: Boolean = false
    /**
     * Number of views reporting isInstalled.
     */
    private var installationNum: Int = 0
    /**
     * Number of views that are downloaded but not installed, because the counting loops use
     * else-if after the installed check.
     */
    private var downloadNum: Int = 0
    /**
     * Interval in milliseconds between dot-animation ticks.
     */
    private var delayMillis: Long = 500

    /**
     * The layout is set before initializationData so that the base class has views to work with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_personalized_course)
        initializationData()
    }

    /**
     * Sizes, margins and paddings are passed to ViewAdapter as plain numbers; after that, the
     * order is text and data load, then the first button redraw, then listeners.
     */
    override fun initViews() {
        ViewAdapter.adaptSize(holderFrame.findViewById<RelativeLayout>(R.id.rel_pre_title), 0f, 130f)
        ViewAdapter.adaptImage(holderFrame.findViewById<ImageView>(R.id.img_course_info_lable), 80f, 80f, 26f, 0f, 0f, 0f)

        ViewAdapter.adaptTextSize(holderFrame.findViewById<TextView>(R.id.tv_course_info_title), 50)
        ViewAdapter.adaptImageSize(holderFrame.findViewById<ImageView>(R.id.img_course_info_close), 160f, 130f)
        ViewAdapter.adaptPadding(holderFrame.findViewById<ImageView>(R.id.img_course_info_close), 40f, 25f, 40f, 25f)
        ViewAdapter.adaptMargin(holderFrame.findViewById<LinearLayout>(R.id.lin_apps), 40f, 30f, 40f, 0f)
        ViewAdapter.adaptPadding(holderFrame.findViewById<LinearLayout>(R.id.lin_apps), 40f, 40f, 40f, 80f)

        ViewAdapter.adaptTextSize(holderFrame.findViewById<TextView>(R.id.tv_pre_apps), 46)
        ViewAdapter.adaptMargin(holderFrame.findViewById<LinearLayout>(R.id.lin_per_help), 40f, 30f, 40f, 170f)
        ViewAdapter.adaptPadding(holderFrame.findViewById<LinearLayout>(R.id.lin_per_help), 40f, 30f, 40f, 30f)

        ViewAdapter.adaptSize(holderFrame.findViewById<ImageView>(R.id.lin_per_help_icon), 64f, 64f)

        ViewAdapter.adaptTextSize(holderFrame.findViewById<TextView>(R.id.lin_per_help_title), 46)
        ViewAdapter.adaptMargin(holderFrame.findViewById<TextView>(R.id.lin_per_help_title), 10f, 0f, 0f, 0f)

        ViewAdapter.adaptMargin(holderFrame.findViewById<LinearLayout>(R.id.lin_per_messages), 0f, 0f, 0f, 40f)
        ViewAdapter.adaptButton(holderFrame.findViewById<TextView>(R.id.tv_per_download_all), 558f, 110f, 10f, 10f, 10f, 10f)
        ViewAdapter.adaptTextSize(holderFrame.findViewById<TextView>(R.id.tv_per_download_all), 50)
        initData()
        initDownloadAllView()
        initListener()
    }

    /**
     * Html.fromHtml turns the font tags in these strings into coloured spans; the last step asks
     * the presenter for the course list, which comes back through updatePersonalizedCourse.
     */
    private fun initData() {
        holderFrame.findViewById<TextView>(R.id.tv_pre_apps).text = Html.fromHtml("\u4ee5\u4e0b\u662f\u6211\u4eec\u6839\u636e\u60a8\u5b9d\u5b9d\u7684\u60c5\u51b5 \uff0c\u4e3a\u60a8\u7684\u5b9d\u5b9d<font color='#ff797c'>\u91cf\u8eab\u5b9a\u5236</font>\u7684\u4e2a\u6027\u5316\u8bfe\u7a0b")
        MessageHelper.append(holderFrame.context, holderFrame.findViewById<LinearLayout>(R.id.lin_per_messages), "\u611f\u8c22\u60a8\u8ba2\u9605<font color='#ff797c'>\u201c\u5b9d\u5b9d\u5b66\u4e60\u8bfe\u7a0b\u8868\u201d</font>\u3002\u8fd9\u662f\u6211\u4eec\u4e3a0-6\u5c81\u5b9d\u5b9d\u91cf\u8eab\u5b9a\u5236\u7684\u5b66\u4e60\u8ba1\u5212\u3002\u9002\u5408\u4e8e\u4e0d\u540c\u5e74\u9f84\uff0c\u4e0d\u540c\u80fd\u529b\u7684\u5b9d\u5b9d\u4f7f\u7528\u3002")
        MessageHelper.append(holderFrame.context, holderFrame.findViewById<LinearLayout>(R.id.lin_per_messages), "\u5f53\u60a8\u5f00\u542f\u8ba2\u9605\u529f\u80fd\uff0c\u5e76<font color='#ff797c'>\u81f3\u5c11\u6210\u529f\u5b89\u88c5\u4e00\u6b3e\u8bfe\u7a0b\u5e94\u7528</font>\u540e\u3002\u5f53\u5b9d\u5b9d\u6253\u5f00\u4efb\u610f\u5b9d\u5b9d\u5df4\u58eb\u4ea7\u54c1\u65f6\uff0c\u5f39\u51fa\u7684\u8bfe\u7a0b\u8868\u5c06\u5f15\u5bfc\u5b9d\u5b9d\u6309\u7167\u60a8\u8ba2\u9605\u7684\u8bfe\u7a0b\u8fdb\u884c\u5b66\u4e60\uff0c\u8ba9\u5b9d\u5b9d\u4f7f\u7528\u66f4\u653e\u5fc3\u3002")
        MessageHelper.append(holderFrame.context, holderFrame.findViewById<LinearLayout>(R.id.lin_per_messages), "\u8bfe\u7a0b\u8868<font color='#ff797c'>\u6bcf\u5468\u4e09</font>\u5c06\u6839\u636e\u5b9d\u5b9d\u7684\u5b66\u4e60\u60c5\u51b5\u8fdb\u884c\u66f4\u65b0\uff0c\u8bb0\u5f97\u53ca\u65f6\u66f4\u65b0\u5662\u3002")
        presenter.loadData()
    }

    /**
     * The close icon only records an event and hands this fragment to the listener, which is
     * responsible for removing it.
     */
    private fun initListener() {
        holderFrame.findViewById<ImageView>(R.id.img_course_info_close).setOnClickListener {
            AiolosAnalytics.get().recordEvent("PersonalizedCourseClose")
            mListener!!.closeCourseIntroduce(this@PersonalizedCourseFragment)
        }

        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //没网络不能下载
                if (!NetworkHelper.isConnected(holderFrame.context)) {
                    ToastUtil.show(ResourceUtil.getString(R.string.bb_network_error))
                    return
                }

                //正在下载的话不让点
                if (TaskUtil.isDownloading()) {
                    return
                }

                // Nothing left to fetch when every view is installed; an empty list also stops
                // here because 0 equals 0.
                if (mAppViews.size == installationNum) {
                    return
                }

                //先判断网络
                if (NetworkHelper.isWifi()) {
                    downloadAllApp()
                } else {
                    // Off Wi-Fi, the megabytes of the apps not yet installed are summed so the
                    // user can confirm the amount first.
                    var size = 0f
                    mAppViews.filter { !it.isInstalled }
                            .forEach { size += NetworkHelper.getSizeMb(it.courseBean!!.size) }
                    // Rounds to two decimals, e.g. 12.345 becomes round(1234.5) = 1235, then 1235
                    // / 100f = 12.35.
                    size = Math.round(size * 100) / 100f

                    // If nothing needs fetching by size, the dialog is skipped.
                    if (size == 0f) {
                        downloadAllApp()
                    } else {
                        ConfirmDialog(holderFrame.context, "", "${size}M", object : ConfirmDialog.Callback {
                            override fun confirm() {
                                downloadAllApp()
                            }

                            override fun cancel() {
                            }

                        }).show()
                    }
                }

            }

        })

        // Each event clears the bulk-click flag and redraws, so an animation started by a bulk
        // click stops when the network state is reported.
        mWifiObservable = RxBus.getInstance().toObservable("WIFI", Boolean::class.java)
        mWifiObservable?.subscribe {
            isClickAllGet = false
            initDownloadAllView()
        }
    }

    /**
     * The checks run in a fixed order and the first match wins: all installed, then all at least
     * downloaded, then a background download, then a bulk click in progress, else the idle state.
     * Example: 3 apps, 1 installed, 2 downloaded gives 1 + 2 = 3 and takes the second branch.
     * While mAppViews is empty the first branch matches and the button is disabled.
     */
    private fun initDownloadAllView() {

        if (installationNum == mAppViews.size) {//已安装完成
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).text = "\u8bfe\u7a0b\u5df2\u9886\u53d6"
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).alpha = 0.5f
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).isEnabled = false
            stopTimer()
            return
        }

        if (installationNum + downloadNum == mAppViews.size) {//已下载完成
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).alpha = 1f
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).isEnabled = true
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).text = "\u4e00\u952e\u9886\u53d6"
            stopTimer()
            return
        }

        // TaskUtil reports a download outside this fragment, so the button shows progress as a
        // count and stays disabled without animating.
        if (TaskUtil.isDownloading()) {//正在后台下载中
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).text = "\u5df2\u9886\u53d6 $installationNum/${mAppViews.size}"
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).alpha = 0.5f
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).isEnabled = false
            stopTimer()
            return
        }

        // The text is not set here; startTimer rewrites it on each tick.
        if (isClickAllGet) {//下载中
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).alpha = 0.5f
            holderFrame.findViewById<TextView>(R.id.tv_per_download_all).isEnabled = false
            startTimer()
            return
        }

        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).alpha = 1f
        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).isEnabled = true
        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).text = "\u4e00\u952e\u9886\u53d6"
        stopTimer()
    }

    /**
     * Scrolls to the top first, even when it then returns early.
     */
    private fun downloadAllApp() {
        holderFrame.findViewById<ScrollView>(R.id.scr_layout).fullScroll(View.FOCUS_UP)

        if (installationNum == mAppViews.size) {
            return
        }

        // This is set before initDownloadAllView so that the redraw takes the dots-animation branch.
        isClickAllGet = true

        // Calls click() on every view, installed ones included.
        mAppViews.forEach { it.click() }

        initDownloadAllView()
        AiolosAnalytics.get().recordEvent("8C6A44C4A2A1260AEA330B0AA081B62F")
    }

    /**
     * 添加AppView
     */
    private fun addAppView(app: PersonalizedCourseAppBean) {
        /**
         * 横向显示,当前只有3个,所以超出3个无法显示
         * 如果超出创建第二行..第三行...的LinearLayout
         */
        if (mAppViews.size % 3 == 0) {
            //创建一个LinearLayout
            val ll = LinearLayout(holderFrame.context)
            //为LinearLayout设置布局参数
            val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            // Margins are multiplied by App.get().scale and truncated to whole pixels.
            params.topMargin = (50 * App.get().scale).toInt()
            mLayouts.add(ll)
            //往主LinearLayout添加一个子LinearLayout
            holderFrame.findViewById<LinearLayout>(R.id.lin_apps).addView(ll, params)
        }

        if (mLayouts.size == 0) {
            return
        }

        val downloadAppView = DownloadAppView(holderFrame.context, app)
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        if (mAppViews.size % 3 != 0) {
            params.leftMargin = (68 * App.get().scale).toInt()
        }

        mLayouts[mLayouts.size - 1].addView(downloadAppView, params)
        mAppViews.add(downloadAppView)
    }

    /**
     * A null list is ignored; views are appended to any already present, so a second call adds
     * more rows and the counters are recomputed over all views.
     */
    override fun updatePersonalizedCourse(list: List<PersonalizedCourseAppBean>?) {
        list ?: return
        list.forEach {
            addAppView(it)
            // An icon is requested only when no file exists at its local path.
            val iconFile = File(it.iconPath)
            if (!iconFile.exists()) {
                AppIconDownloader.download(it.iconUrl, it.appKey)
            }
        }

        installationNum = 0
        downloadNum = 0
        if (mAppViews.isNotEmpty()) {
            mAppViews.forEach {
                if (it.isInstalled) {
                    installationNum++
                } else if (it.isDownloaded) {
                    downloadNum++
                }
            }

            // Only arms the install tip when at least one app still needs installing.
            showAllInstallationDialog =  mAppViews.size != installationNum
        }

        initDownloadAllView()
    }

    /**
     * Created once on the first startTimer and reused; it reposts itself, so it keeps running
     * until removed from the button's queue.
     */
    private var runnable: Runnable? = null
    /**
     * Grows by one dot per tick.
     */
    private var point = ""

    /**
     * Removing pending callbacks before posting keeps a single chain running even if startTimer is
     * called repeatedly.
     */
    private fun startTimer() {

        if (runnable == null) {
            runnable = Runnable {
                try {
                    point += "."
                    // Cycle: one, two and three dots update the text; at four the string resets to
                    // empty and that tick leaves the text unchanged, so the pattern repeats every
                    // four ticks (2 s at 500 ms).
                    if ("...." == point) {
                        point = ""
                    } else {
                        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).text = "\u9886\u53d6\u4e2d$point $installationNum/${mAppViews.size}"
                    }
                    holderFrame.findViewById<TextView>(R.id.tv_per_download_all).postDelayed(runnable, delayMillis)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }

        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).removeCallbacks(runnable)
        holderFrame.findViewById<TextView>(R.id.tv_per_download_all).postDelayed(runnable, delayMillis)
    }

    /**
     * Removing the pending post ends the chain, because the runnable only reposts when it runs.
     */
    private fun stopTimer() {
        try {
            if (runnable != null) {
                holderFrame.findViewById<TextView>(R.id.tv_per_download_all).removeCallbacks(runnable)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Set by downloadAllApp, cleared by a "WIFI" event or by onResume once every app is installed;
     * while true, initDownloadAllView may pick the animating branch.
     */
    private var isClickAllGet: Boolean = false

    /**
     * Each view's status is refreshed before counting, so changes made while the screen was away
     * show up here.
     */
    override fun onResume() {
        super.onResume()

        installationNum = 0
        downloadNum = 0
        mAppViews.forEach {
            it.initDownloadStatus()
            if (it.isInstalled) {
                installationNum++
            } else if (it.isDownloaded) {
                downloadNum++
            }
        }

        initDownloadAllView()

        // Cleared after the redraw; that redraw already took the all-installed branch, which is
        // checked before this flag.
        if (isClickAllGet) {
            if (installationNum == mAppViews.size) {
                isClickAllGet = false
            }
        }

        // Shows the tip only on the first resume where a previously incomplete list is found fully
        // installed.
        if (showAllInstallationDialog && mAppViews.size == installationNum) {
            showAllInstallationDialog = false
            AiolosAnalytics.get().recordEvent("3BB9B655BC7041A5210075A405C76AFD")
            InstallTipDialog(context).show()
        }
    }

    /**
     * Unregistering the WIFI observable stops bus events from redrawing this fragment's views
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister("WIFI", mWifiObservable)
        AiolosAnalytics.get().recordEvent("PersonalizedCourseClose")
    }

    override fun initPresenter(): PersonalizedCoursePresenter? {
        return PersonalizedCoursePresenter(this)
    }
}
