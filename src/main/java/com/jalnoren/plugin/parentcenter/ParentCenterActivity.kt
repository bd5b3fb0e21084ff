/*
 * Launch screen that sets itself as App.mainActivity for banners, shows PersonalizedCourseFragment
 * over the content area, and while alive posts the Wi-Fi state on the RxBus tag WIFI. The fragment
 * is added only on a fresh start, since a recreated activity gets the saved one back. In both
 * cases onAttachFragment sets this activity as the fragment's close listener. closeCourseIntroduce
 * removes the fragment and finishes the activity.
 */
package com.jalnoren.plugin.parentcenter

import android.app.Activity
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.interfaces.RemoveFullScreenFragmentListener
import com.jalnoren.plugin.parentcenter.ui.fragment.PersonalizedCourseFragment
import com.jalnoren.plugin.parentcenter.util.NetworkHelper
import com.jalnoren.utils.ABTestUtil
import com.jalnoren.utils.RxBus

/**
 * 启动页：全屏显示个性化课程表
 */
class ParentCenterActivity : Activity(), RemoveFullScreenFragmentListener {

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            RxBus.getInstance().post("WIFI", NetworkHelper.isWifi())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.get().mainActivity = this
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, PersonalizedCourseFragment()).commit()
        }
        // Each connectivity broadcast posts the Boolean isWifi result. onDestroy unregisters the
        // receiver, so registration and removal stay paired.
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        ABTestUtil.sendIntoWelcomeSenceEvent()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? PersonalizedCourseFragment)?.mListener = this
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        super.onDestroy()
    }

    override fun closeCourseIntroduce(fragment: Fragment) {
        fragmentManager.beginTransaction().remove(fragment).commit()
        finish()
    }
}
