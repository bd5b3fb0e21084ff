/*
 * Decides whether the splash screen is shown and records launch analytics keyed by an A/B test
 * state string. getState reads that state lazily and caches it in mCurrState, which
 * isShowOpenScreen and both event senders share. init should run first: it registers a callback
 * whose success and failure paths both send the launch event, and it stamps the launch time in
 * seconds that sendIntoWelcomeSenceEvent later subtracts. A persisted boolean records whether the
 * "once" variant has already shown the splash.
 */
package com.jalnoren.utils

import android.text.TextUtils
import com.jalnoren.abtest.a_2
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App

/**
 * Describe：AB 测试工具
 */
object ABTestUtil {
    private const val TAG = "ABTEST"
    /** ABtest 的应用 key */
    private const val ABTEST_APP_KEY = "YOUR_ABTEST_APP_KEY"

    /**
     * 测试状态的 key
     */
    private const val ABTEST_STATE_KEY = "state"

    /**
     * ABtest 测试结果，默认
     */
    private const val ABTEST_STATE_DEFAULT = "old"

    /**
     * ABtest 测试结果，只展示一次开屏
     */
    private const val ABTEST_STATE_ONCE = "once"

    /**
     * ABtest 测试结果，不展示开屏
     */
    private const val ABTEST_STATE_NONE = "none"

    /**
     * 默认值
     */
    private const val ABTEST_STATE_EMPTY = "empty"

    /**
     * 启动事件
     */
    private const val LAUNCH_START_A = "6B3C04997E2CB0957D397AC5C66338CA"
    /**
     * The A, B and C suffixes here and in the groups below map to the states old (also the
     * fallback for unknown states), none and once.
     */
    private const val LAUNCH_START_B = "04E9DC45E6A9FB286469912BC2BF848F"
    private const val LAUNCH_START_C = "01DA11D098AF2C617DE0409FF944C675"

    /**
     * 进入首页事件
     */
    private const val INTO_WELCOME_SENCE_A = "BFC8DC3AA8B7467C0F1D255CF232A00A"
    private const val INTO_WELCOME_SENCE_B = "DA19D119EEA6E214E628C5A395B480FB"
    private const val INTO_WELCOME_SENCE_C = "51AB7231467A5ED23B779DF3E85BABE4"

    /**
     * 启动时间
     */
    private const val LAUNCH_TIME_A = "3CE18FB59F59F2795401B40BB41F810D"
    private const val LAUNCH_TIME_B = "6C784FDB267B7FC2B06F23F2D822092D"
    private const val LAUNCH_TIME_C = "2F9A8B2EAB3B7F687EA68AC8A0ECBA02"

    /**
     * 是否已经展示过一次开屏的 SP key
     */
    private const val ABTEST_ONCE_SP_TAG = "ABTEST_LAUNCH_TIME_ONCE"

    /**
     * 测试的状态
     */
    private var mCurrState: String = ABTEST_STATE_EMPTY

    /**
     * 启动时间
     */
    private var mLaunchTime: Long = 0

    /**
     * 初始化
     */
    fun init() {
        LogUtil.e(TAG, "init")
        // 设置调试模式
        a_2.do__2().do__5(App.get().debug)
        // 初始化测试工具
        a_2.do__2().do__4(
            App.get(), ABTEST_APP_KEY,
            object : a_2.a_3 {
                override fun onSuccess() {
                    LogUtil.e(TAG, "onSuccess")
                    // 成功获取测试结果
                    sendLaunchEvent()
                }

                // Failure still calls sendLaunchEvent, so the event is attempted in both cases,
                // though it records nothing while the state is empty.
                override fun onFailed() {
                    // 获取失败，同样发送启动事件
                    LogUtil.e(TAG, "onFailed")
                    sendLaunchEvent()
                }
            }
        )
        // 记录启动时间（秒）
        mLaunchTime = System.currentTimeMillis() / 1000
    }

    /**
     * 判断是否显示开屏
     */
    fun isShowOpenScreen(): Boolean {
        val state = getState()
        LogUtil.e(TAG, "current state is $state")
        // Any state other than "once" clears the flag, so a later switch to "once" starts from a
        // first showing again.
        if (state != ABTEST_STATE_ONCE) {
            SpUtil.putBoolean(ABTEST_ONCE_SP_TAG, false)
        }
        // Unknown or empty states fall into the else branch and show the splash. For "once", the
        // first call returns true and the next returns false.
        return when (state) {
            ABTEST_STATE_NONE -> { //不展示开屏
                false
            }
            ABTEST_STATE_ONCE -> { //只展示一次开屏
                !checkIsSecond()
            }
            else -> { //展示开屏
                true
            }
        }
    }

    /**
     * 获取当前测试的状态
     */
    private fun getState(): String {
        // The value is cached as soon as it differs from "empty", including an empty string, so
        // later calls never fetch it again.
        if (TextUtils.equals(mCurrState, ABTEST_STATE_EMPTY)) {
            mCurrState = a_2.do__2().do__6(ABTEST_STATE_KEY, "")
        }
        return mCurrState
    }

    /**
     * 验证是否为第二次进入
     *
     * @return 已进入过时为 true，首次进入为 false
     */
    private fun checkIsSecond(): Boolean {
        // The flag is read before it is set, so only the first call in the "once" state returns
        // false.
        val isNotFirst = SpUtil.getBoolean(ABTEST_ONCE_SP_TAG, false)
        if (!isNotFirst) {
            SpUtil.putBoolean(ABTEST_ONCE_SP_TAG, true)
        }
        return isNotFirst
    }

    /**
     * ABC测试启动事件
     */
    fun sendLaunchEvent() {
        val state = getState()
        // An empty state records nothing, because there is no variant to attribute the event to.
        if (TextUtils.isEmpty(state)) {
            return
        }
        var key = LAUNCH_START_A
        when (state) {
            ABTEST_STATE_NONE -> key = LAUNCH_START_B
            ABTEST_STATE_ONCE -> key = LAUNCH_START_C
            ABTEST_STATE_DEFAULT -> key = LAUNCH_START_A
        }
        AiolosAnalytics.get().recordEvent(key, NetUtil.getNetString())
    }

    /**
     * 发送进入首页事件和启动耗时
     */
    fun sendIntoWelcomeSenceEvent() {
        val state = getState()
        if (TextUtils.isEmpty(state)) {
            return
        }
        var intoEventId = INTO_WELCOME_SENCE_A
        var launchEventId = LAUNCH_TIME_A
        when (state) {
            ABTEST_STATE_ONCE -> {
                intoEventId = INTO_WELCOME_SENCE_C
                launchEventId = LAUNCH_TIME_C
            }
            ABTEST_STATE_NONE -> {
                intoEventId = INTO_WELCOME_SENCE_B
                launchEventId = LAUNCH_TIME_B
            }
            ABTEST_STATE_DEFAULT -> {
                intoEventId = INTO_WELCOME_SENCE_A
                launchEventId = LAUNCH_TIME_A
            }
        }
        val netString: String = NetUtil.getNetString()
        AiolosAnalytics.get().recordEvent(intoEventId, netString)

        //发送启动时间
        val diffTime = System.currentTimeMillis() / 1000 - mLaunchTime
        val msg: String
        // Differences of 1000 seconds or more fall into one shared bucket instead of an exact
        // count.
        if (diffTime >= 1000) {
            msg = "1000s以上"
        } else {
            msg = "${diffTime}s"
        }
        AiolosAnalytics.get().recordEvent(launchEventId, netString, msg)
    }
}
