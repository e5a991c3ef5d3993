/*
 * Gives fragments lazy access to their host activity as a BaseActivity, cached on first use and
 * cleared on detach so a later attach looks up the new host.
 */
package com.chad.mexicocalendario.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    protected var dActivity: BaseActivity? = null

    protected fun setTitle(title: String?) {
        if (isAdded) {
            val dActivity = getdActivity()
            dActivity!!.setTitle(title!!)
        }
    }

    fun getdActivity(): BaseActivity? {
        if (dActivity == null) {
            dActivity = activity as BaseActivity?
        }
        return dActivity
    }

    override fun onDetach() {
        super.onDetach()
        dActivity = null
    }
}
