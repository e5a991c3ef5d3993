/*
 * Declares the two setup hooks a screen implements, initView and initListener, neither taking
 * arguments.
 */
package com.chad.mexicocalendario.base

interface BaseView {
    fun initView()
    fun initListener()
}
