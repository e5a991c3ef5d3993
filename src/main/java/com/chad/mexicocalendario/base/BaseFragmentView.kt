/*
 * Declares two setup hooks for fragments: initView, given the root view, and initListener.
 */
package com.chad.mexicocalendario.base

import android.view.View

interface BaseFragmentView {
    fun initView(view: View)
    fun initListener()
}
