/*
 * Shows a full-screen prompt that points the user to an app's download page in the market app,
 * with a layout chosen by distribution channel and orientation. Extras read in initData give the
 * app key, name and ad place; initView loads the icon and animations, then applyLayout sizes views
 * from design-pixel numbers multiplied by a screen scale. The market is opened, and the activity
 * finished, by a tap on the root layout, by the tip sound completing, or by returning to the page
 * after it was paused. The paused flag and mediaPlayer are shared between the lifecycle callbacks
 * and the delayed sound task.
 */
package com.jalnoren.plugin.markettip.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.base.BaseAppActivity
import com.jalnoren.channel.ChannelUtil
import com.jalnoren.plugin.markettip.R
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.SDCardUtil
import com.jalnoren.utils.UIUtil

import java.util.Locale

/**
 * 应用市场安装引导页
 */
class MarketTipActivity : BaseAppActivity(), View.OnClickListener {

    /**
     * Holds only a log tag, which is not read anywhere in this class.
     */
    companion object {
        private const val TAG = "PluginMarketTip"
    }

    // 背景
    private var bgView: ImageView? = null
    // 安装引导按钮
    private var installButton: ImageView? = null
    // App Icon
    private var iconView: ImageView? = null
    // App Name
    private var appNameView: TextView? = null
    // 引导安装动画
    private var tipAnimView: ImageView? = null
    // 底部阴影
    private var bottomMaskView: ImageView? = null
    // 整个界面的根布局
    private var rootLayout: RelativeLayout? = null
    // 底部区域
    private var bottomFrame: RelativeLayout? = null

    // App KEY
    private var appKey: String? = ""

    // App 名称
    private var appName: String? = ""

    // 广告展示位置
    private var adPlace: String? = "0"

    // 引导提示音
    private var mediaPlayer: MediaPlayer? = null

    // 是否已暂停，恢复时直接跳转市场
    private var paused = false

    // 1:竖，2：横
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    // 缩放率
    private var scale = 0f

    /**
     * Reads the launch extras, records the show event and binds the views; initView and
     * initListener dereference the bound views with !!, so they rely on this running first.
     */
    override fun initData() {
        super.initData()
        val extra = intent.extras
        appKey = extra?.getString("app_key")
        appName = extra?.getString("app_name")
        adPlace = extra?.getString("ad_place")
        // 打点
        AiolosAnalytics.get().recordEvent(
            "4E0CF68EB3F07A3FDE03F8AEB49945C1",
            getChannel(),
            adPlace!!.toAdPlaceName()
        )
        // The tip sound starts 500 ms later, and only if the page has not been paused or begun
        // finishing in the meantime, so a quick exit never leaves a sound playing.
        UIUtil.postTaskDelay({
            // 播放提示音，页面已离开或结束时不再播放
            if (!paused && !isFinishing) playTip()
        }, 500)
        // Each id must exist in markettip_activity, because later code dereferences these fields
        // with !!.
        rootLayout = findView(R.id.markettip_rl_root) as RelativeLayout?
        bgView = findView(R.id.iv_bg) as ImageView?
        iconView = findView(R.id.iv_icon) as ImageView?
        appNameView = findView(R.id.tv_app_name) as TextView?
        bottomFrame = findView(R.id.rl_bottom_frame) as RelativeLayout?
        installButton = findView(R.id.iv_install) as ImageView?
        bottomMaskView = findView(R.id.iv_bottom_view_mask) as ImageView?
        tipAnimView = findView(R.id.iv_toot_tip_animation) as ImageView?
    }

    override fun initContentView(): View {
        return View.inflate(this, R.layout.markettip_activity, null)
    }

    /**
     * Fills in the icon and name, starts both animations, and performs the first layout pass.
     */
    override fun initView() {
        super.initView()
        // 加载Icon
        val sdPath: String = if (App.writeSDCard) SDCardUtil.getSDPATH() else C.Path.SELF_PATH
        // This guarantees a single separator. An sdPath of "/sdcard" gives
        // "/sdcard/com.sinyee.jalnoren/icons/<appKey>.png".
        val iconDir = if (!sdPath.endsWith("/")) "$sdPath/" else sdPath
        // When no bitmap comes back, the let block is skipped and the icon view keeps whatever the
        // layout gave it.
        BitmapUtil.getBitmapFromPath(
            "${iconDir}com.sinyee.jalnoren/icons/${appKey}.png"
        )?.let {
            iconView!!.setImageBitmap(it)
        }
        // 加载AppName
        appNameView!!.text = appName
        // 加载按钮动画
        AnimationUtils.loadAnimation(this, R.anim.markettip_btn_scale_anim).let {
            installButton!!.startAnimation(it)
        }
        // 加载引导动画
        (tipAnimView!!.drawable as AnimationDrawable).start()
        // 适配各机型布局，华为按打开时的横竖屏
        if (isHuawei()) orientation = resources.configuration.orientation
        // For non-A023 channels, orientation stays at its portrait default, which matches the
        // sensor-portrait lock set in setScreenRotation.
        applyLayout(orientation)
    }

    /**
     * The whole root layout is the tap target, so a touch anywhere opens the market.
     */
    override fun initListener() {
        super.initListener()
        rootLayout!!.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        AiolosAnalytics.get().viewActivating("安装引导页面")
        // Only a resume that follows an earlier onPause reaches this branch, so leaving and coming
        // back sends the user straight to the market without a tap event.
        if (paused) {
            // 跳转市场
            openMarketAndFinish(fromUserActive = false)
        }
    }

    /**
     * Any sound that is playing is stopped before the page goes to the background, and the flag
     * set here is what onResume and the delayed sound task check.
     */
    override fun onPause() {
        super.onPause()
        // 停止并释放提示音
        stopTipSound()
        paused = true
    }

    /**
     * On API 19 and above, hides the status bar and lays content out under it; the sticky
     * immersive flag lets system bars reappear briefly on swipe and then hide again.
     */
    override fun hideNavigation() {
        if (Build.VERSION.SDK_INT >= 19) {
            // 全屏沉浸
            val uiFlags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.decorView.systemUiVisibility = uiFlags
        }
    }

    /**
     * Only taps on the root layout are handled; any other view is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            rootLayout -> {
                // 跳转到商店
                openMarketAndFinish(fromUserActive = true)
            }
        }
    }

    /**
     * 华为横竖屏布局适配处理
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Relayout runs only for the A023 channels and only when the orientation has actually
        // changed, so a repeated event with the same orientation costs nothing.
        super.onConfigurationChanged(newConfig)
        if (isHuawei()) {
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation
                applyLayout(orientation)
            }
        }
    }

    /**
     * 设置横竖屏
     */
    override fun setScreenRotation() {
        super.setScreenRotation()
        // A023 channels follow the sensor in both orientations, while every other channel is held
        // to portrait, the only orientation their layouts handle.
        requestedOrientation = if (isHuawei()) {
            // 华为跟随系统
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * 加载背景
     */
    private fun loadBgBitmap(orientation: Int): Bitmap {
        // All three asset loaders share getResourceDir, so the background, mask and button always
        // come from the same channel and orientation folder.
        return BitmapUtil.getBitmapFromAssets(getResourceDir(orientation) + "/markettip_bg_iv.jpg")
    }

    /**
     * 加载底部阴影
     */
    private fun loadBottomMaskBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getResourceDir(orientation) + "/markettip_bottom_mask_iv.png")
    }

    /**
     * 加载安装引导按钮
     */
    private fun loadInstallButtonBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getResourceDir(orientation) + "/markettip_install_btn.png")
    }

    /**
     * 播放引导提示音
     */
    private fun playTip() {
        // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
        // plays and no auto-jump is armed.
        mediaPlayer = MediaPlayer.create(this, R.raw.markettip_tip)
        mediaPlayer?.let {
            it.start()
            // The completion listener opens the market automatically, passing false so no tap
            // event is recorded.
            it.setOnCompletionListener {
                // 播完之后跳转市场
                openMarketAndFinish(false)
            }
        }
    }

    /**
     * 停止并释放引导语音
     */
    private fun stopTipSound() {
        // Stop comes before release, and nulling the field turns a second call into a no-op.
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    /**
     * 广告位编号对应的名称
     * @return 广告位名称
     */
    private fun String.toAdPlaceName(): String {
        // Turns an ad-place code into a label for analytics; codes "33" and "7" share one label,
        // and any unlisted code gives an empty string.
        return when (this) {
            "1" -> "开屏"
            "2" -> "退屏"
            "3" -> "父母中心插屏"
            "4" -> "左下角"
            "33" -> "巴士车"
            "22" -> "产品MV左下角"
            "7" -> "巴士车"
            else -> ""
        }
    }

    /**
     * 获取渠道名称
     */
    private fun getChannel(): String {
        // Turns the resolved channel code into a readable label for analytics; both A023 codes
        // give the same label, and any other code gives an empty string.
        return when (ChannelUtil.getChannelWithFullChannelStr(ChannelUtil.getChannel())) {
            // 华为
            "A023", "A023_SDK" -> {
                "华为"
            }
            // 360
            "A002" -> {
                "360"
            }
            // 小米
            "A004" -> {
                "小米"
            }
            // 三星
            "A022" -> {
                "三星"
            }
            // vivo
            "A017" -> {
                "vivo"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 跳转市场并结束当前Activity
     * @param fromUserActive true：点击跳转，false：自动跳转
     */
    private fun openMarketAndFinish(fromUserActive: Boolean) {
        // Only a tap records this event; the automatic paths skip it.
        if (fromUserActive) {
            AiolosAnalytics.get().recordEvent(
                "D2730283B87D47E21C512A212336A34D",
                getChannel(),
                adPlace!!.toAdPlaceName()
            )
        }
        // 打开应用市场下载页
        BusinessMarketUtil.openDownloadMarket(appKey)
        // Finishing right after the market opens keeps the prompt from showing again when the user
        // returns.
        finish()
    }

    /**
     * 不同的分辨率和机型，显示不同的布局
     */
    private fun applyLayout(orientation: Int) {
        // Loads the orientation's bitmaps, sizes the background to the screen width, then applies
        // the channel-specific positions; all numbers passed on are design pixels that
        // applyLayoutParams multiplies by scale.
        val isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT)
        val bgBitmap = loadBgBitmap(orientation)
        bgView!!.setImageBitmap(bgBitmap)
        installButton!!.setImageBitmap(loadInstallButtonBitmap(orientation))
        bottomMaskView!!.setImageBitmap(loadBottomMaskBitmap(orientation))
        // In landscape the stored phone width and height are swapped, so screenWidth is always the
        // side running across the current orientation.
        val screenWidth =
            if (isPortrait) App.getPhoneConf().width else App.getPhoneConf().height
        val screenHeight =
            if (isPortrait) App.getPhoneConf().height else App.getPhoneConf().width
        // 缩放率为屏幕宽度/设计图宽度
        scale = if (isPortrait) (screenWidth / 1080f) else (screenWidth / 1920f)
        // The background's pixel height once scaled to screen width; e.g. a 1080x2340 image on a
        // 720x1440 portrait screen gives 720/1080*2340 = 1560.
        val bottom = screenWidth * 1.0f / bgBitmap.width * bgBitmap.height
        // A negative value means the scaled background is taller than the screen; with the numbers
        // above, top = 1440 - 1560 = -120.
        val top = screenHeight - bottom
        // Height and margin are divided by scale here because applyLayoutParams multiplies them
        // again: 1560/0.667 is about 2340 design units, which returns to about 1560 px, and the
        // bottom margin of -120 px is kept the same way.
        applyLayoutParams(
            bgView,
            width = 0f,
            height = bottom / scale,
            marginLeft = 0f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = (if (top > 0) {
                0f
            } else {
                top
            }) / scale
        )
        // 华为需区分横竖屏
        when (ChannelUtil.getChannelWithFullChannelStr(ChannelUtil.getChannel())) {
            // 华为
            "A023", "A023_SDK" -> {
                // Only the A023 channels have a landscape variant; other channels always arrive
                // here in portrait.
                if (isPortrait) {
                    // 华为竖屏
                    layoutHuaweiPortrait()
                } else {
                    // 华为横屏
                    layoutHuaweiLandscape()
                }
            }
            // 360
            "A002" -> {
                layoutFor360()
            }
            // 小米
            "A004" -> {
                layoutXiaomi()
            }
            // 三星
            "A022" -> {
                layoutSamsung()
            }
            // vivo
            "A017" -> {
                layoutVivo()
            }

        }
    }

    /**
     * 竖屏 华为各分辨率
     */
    private fun layoutHuaweiPortrait() {
        // 华为竖屏
        layoutViewWithMargins(
            iconView,
            width = 216f,
            height = 216f,
            marginLeft = 50f,
            marginTop = 196f
        )
        // Black text is set here and in every other channel layout.
        appNameView!!.setTextColor(Color.BLACK)
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 296f,
            marginTop = 196f
        )
        setTextSizeScaled(appNameView, 42)
        // A width of 0 leaves the frame's existing width unchanged, and its margins are all set to
        // zero.
        layoutViewSize(
            bottomFrame,
            width = 0f,
            height = 146f
        )
        // Pins the bottom frame to the screen bottom, so only its height of 146 design pixels sets
        // where it sits.
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutViewSize(
            installButton,
            width = 600f,
            height = 90f
        )
        addRule(tipAnimView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // The tip animation is anchored to the bottom, and its 67-unit bottom margin lifts it
        // above the screen edge.
        applyLayoutParams(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 115f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = 67f
        )
    }

    /**
     * 横屏 华为各分辨率
     */
    private fun layoutHuaweiLandscape() {
        // 华为横屏
        layoutViewWithMargins(
            iconView,
            width = 216f,
            height = 216f,
            marginLeft = 50f,
            marginTop = 196f
        )
        // Differs from the portrait layout only in the install button width and the tip
        // animation's left and bottom margins.
        appNameView!!.setTextColor(Color.BLACK)
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 296f,
            marginTop = 196f
        )
        setTextSizeScaled(appNameView, 42)
        layoutViewSize(
            bottomFrame,
            width = 0f,
            height = 146f
        )
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // A wider button here than in portrait, 660 against 600 design pixels, is one of the two
        // landscape differences.
        layoutViewSize(
            installButton,
            width = 660f,
            height = 90f
        )
        addRule(tipAnimView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // A left margin of 575 instead of 115 moves the animation along the wider landscape
        // design.
        applyLayoutParams(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 575f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = 62f
        )
    }

    /**
     * 三星
     */
    private fun layoutSamsung() {
        // Unlike most channel layouts, everything here is placed from the top: the icon is centred
        // horizontally, 411 design pixels down.
        layoutViewWithMargins(
            iconView,
            width = 234f,
            height = 234f,
            marginLeft = 0f,
            marginTop = 411f
        )
        // A margin of zero on the left, together with CENTER_HORIZONTAL, centres the icon rather
        // than pinning it to the left edge.
        addRule(iconView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.setTextColor(Color.BLACK)
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 0f,
            marginTop = 680f
        )
        setTextSizeScaled(appNameView, 42)
        addRule(appNameView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.gravity = Gravity.CENTER
        // The bottom frame sits 874 design pixels from the top instead of being aligned to the
        // bottom.
        layoutViewWithMargins(
            bottomFrame,
            width = 0f,
            height = 152f,
            marginLeft = 0f,
            marginTop = 874f
        )
        // Fixes only the button's size; its margins are reset to zero.
        layoutViewSize(
            installButton,
            width = 582f,
            height = 108f
        )
        // Placed from the top at 568 design pixels, so it is not bottom-aligned as it is for the
        // other channels.
        layoutViewWithMargins(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 155f,
            marginTop = 568f
        )
    }

    /**
     * vivo
     */
    private fun layoutVivo() {
        // vivo
        layoutViewWithMargins(
            iconView,
            width = 212f,
            height = 212f,
            marginLeft = 46f,
            marginTop = 188f
        )
        appNameView!!.setTextColor(Color.BLACK)
        // The name is offset 290 design pixels from the left so it sits beside the 212-pixel icon.
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 290f,
            marginTop = 214f
        )
        setTextSizeScaled(appNameView, 42)
        layoutViewSize(
            bottomFrame,
            width = 0f,
            height = 152f
        )
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // At 816 design pixels the button spans most of the 1080-pixel portrait design width.
        layoutViewSize(
            installButton,
            width = 816f,
            height = 106f
        )
        addRule(tipAnimView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        applyLayoutParams(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 115f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = 67f
        )
    }

    /**
     * 360
     */
    private fun layoutFor360() {
        // 360
        layoutViewWithMargins(
            iconView,
            width = 212f,
            height = 212f,
            marginLeft = 40f,
            marginTop = 214f
        )
        appNameView!!.setTextColor(Color.BLACK)
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 290f,
            marginTop = 236f
        )
        setTextSizeScaled(appNameView, 42)
        layoutViewSize(
            bottomFrame,
            width = 0f,
            height = 162f
        )
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // The 360 layout uses a 720 x 116 design-pixel button inside a 162-pixel bottom frame.
        layoutViewSize(
            installButton,
            width = 720f,
            height = 116f
        )
        addRule(tipAnimView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        applyLayoutParams(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 115f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = 67f
        )
    }

    /**
     * 小米
     */
    private fun layoutXiaomi() {
        // 小米
        layoutViewWithMargins(
            iconView,
            width = 192f,
            height = 192f,
            marginLeft = 0f,
            marginTop = 354f
        )
        // Icon and name are both centred horizontally, so only their top margins vary.
        addRule(iconView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.setTextColor(Color.BLACK)
        layoutViewWithMargins(
            appNameView,
            width = 0f,
            height = 60f,
            marginLeft = 0f,
            marginTop = 580f
        )
        setTextSizeScaled(appNameView, 42)
        addRule(appNameView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.gravity = Gravity.CENTER
        // The bottom frame here is the tallest of the channel layouts at 198 design pixels.
        layoutViewSize(
            bottomFrame,
            width = 0f,
            height = 198f
        )
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutViewSize(
            installButton,
            width = 1010f,
            height = 118f
        )
        addRule(tipAnimView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // The tip animation's 91-unit bottom margin is larger than the 67 used by most other
        // channels.
        applyLayoutParams(
            tipAnimView,
            width = 430f,
            height = 380f,
            marginLeft = 155f,
            marginTop = 0f,
            marginRight = 0f,
            marginBottom = 91f
        )
    }

    /**
     * Sets size in raw pixels scaled from the design; e.g. 42 at scale 0.667 gives 28 px.
     */
    private fun setTextSizeScaled(view: TextView?, size: Int) {
        view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale)
    }

    /**
     * All four margins are reset to zero, so any earlier margin on the view is lost.
     */
    private fun layoutViewSize(view: View?, width: Float, height: Float) {
        layoutViewWithMargins(view, width, height, 0f, 0f)
    }

    /**
     * Right and bottom margins are always reset to zero here.
     */
    private fun layoutViewWithMargins(
        view: View?,
        width: Float,
        height: Float,
        marginLeft: Float,
        marginTop: Float
    ) {
        applyLayoutParams(view, width, height, marginLeft, marginTop, 0f, 0f)
    }

    /**
     * Each size and margin is multiplied by scale and truncated to an int; the view must be
     * non-null and have RelativeLayout params, or the cast throws.
     */
    private fun applyLayoutParams(
        view: View?,
        width: Float,
        height: Float,
        marginLeft: Float,
        marginTop: Float,
        marginRight: Float,
        marginBottom: Float
    ) {
        val layoutParams = view?.layoutParams as RelativeLayout.LayoutParams
        // A width or height of 0 is the marker for keeping the view's current value, so a zero
        // size can never be requested through this method.
        if (width != 0f) {
            layoutParams.width = (width * scale).toInt()
        }
        if (height != 0f) {
            layoutParams.height = (height * scale).toInt()
        }
        // Margins are scaled the same way, and negative ones pass through unchanged in sign, e.g.
        // -180 * 0.667 gives about -120.
        layoutParams.setMargins(
            (marginLeft * scale).toInt(),
            (marginTop * scale).toInt(),
            (marginRight * scale).toInt(),
            (marginBottom * scale).toInt()
        )
        view.layoutParams = layoutParams
    }

    /**
     * Rules build up on the existing params; adding the same verb again just overwrites its
     * subject, so repeated layout passes do not stack up conflicting rules.
     */
    private fun addRule(view: View?, verb: Int, subject: Int) {
        val layoutParams = view?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(verb, subject)
        view.layoutParams = layoutParams
    }

    /**
     * 判断是否是华为渠道
     */
    private fun isHuawei(): Boolean {
        // True for either A023 variant that ChannelUtil reports, the normal one or the SDK one.
        return ChannelUtil.isHuawei() || ChannelUtil.isHuawei4SDK()
    }

    /**
     * 根据渠道和横竖屏获取资源目录
     */
    private fun getResourceDir(orientation: Int): String {
        // A023 channels use a shared folder with vertical and transverse subfolders, e.g.
        // markettip/a023/vertical.
        return "markettip/" + if (isHuawei()) {
            "a023/" + if (isPortrait(orientation)) {
                "vertical"
            } else {
                "transverse"
            }
        } else {
            // Other channels use a folder named after the lower-cased channel string, so their
            // assets have no orientation variants.
            App.get().channel.lowercase(Locale.ENGLISH)
        }
    }

    /**
     * 是否是竖屏
     */
    private fun isPortrait(orientation: Int): Boolean {
        // Any value other than ORIENTATION_PORTRAIT, including undefined, counts as landscape.
        return orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
