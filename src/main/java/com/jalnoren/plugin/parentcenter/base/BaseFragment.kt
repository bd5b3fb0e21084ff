/*
 * Base fragment: setContentView inflates a layout into a new holderFrame, which onCreateView
 * returns. It must be called before onCreateView, or the lateinit access throws.
 * initializationData sets the presenter, failing on null, and then calls initViews.
 */
package com.jalnoren.plugin.parentcenter.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Fragment 基类：setContentView 把布局放进 holderFrame
 */
abstract class BaseFragment<V, P : Any> : Fragment() {

    lateinit var holderFrame: FrameLayout

    lateinit var presenter: P

    fun setContentView(layout: Int) {
        holderFrame = FrameLayout(activity)
        LayoutInflater.from(activity).inflate(layout, holderFrame, true)
    }

    fun initializationData() {
        presenter = initPresenter()!!
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        holderFrame

    abstract fun initPresenter(): P?

    abstract fun initViews()
}
