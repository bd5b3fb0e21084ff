/*
 * Base activity whose onCreate runs a fixed template: rotation is set before setContentView, and
 * the view from initContentView is installed before hideNavigation. After that, initData, initView
 * and initListener run in that order. Every hook except initContentView defaults to doing nothing.
 */
package com.jalnoren.base

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * Activity 基类：按固定顺序搭建页面
 */
abstract class BaseAppActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenRotation()
        setContentView(initContentView())
        hideNavigation()
        initData()
        initView()
        initListener()
    }

    abstract fun initContentView(): View

    open fun setScreenRotation() {}

    open fun hideNavigation() {}

    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    fun findView(id: Int): View? = findViewById(id)
}
