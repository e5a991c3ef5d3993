/*
 * Gives each extending screen a shared toolbar, status-bar colour and back handling. Because
 * setContentView is overridden, inflating a layout also installs its toolbar view as the action
 * bar and, from Lollipop on, tints the status bar with the theme's colorPrimaryDark. The toolbar's
 * up arrow goes to onBackPressed, and closeWhenBackPressedTwice lets subclasses require two back
 * presses within two seconds.
 */
package com.chad.mexicocalendario.base

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.helper.VersionHelper

open class BaseActivity : AppCompatActivity() {
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is true
     * finishes the activity.
     */
    private var backButtonHasBeenClickedOnce = false

    @SuppressLint("InlinedApi")
    open fun init21() {
        // resolveAttribute with resolveRefs true follows theme references, so typedValue.data
        // holds the colour value itself.
        val typedValue = TypedValue()
        this.theme
            .resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        val primaryColorDark = typedValue.data
        setStatusBarColor(window, primaryColorDark)
    }

    @SuppressLint("InlinedApi")
    open fun setStatusBarColor(window: Window, color: Int) {
        // The flag is needed for the window to draw the status bar background, so the colour set
        // next actually shows.
        if (VersionHelper.sdk() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    protected fun closeWhenBackPressedTwice() {
        if (backButtonHasBeenClickedOnce) {
            finish()
        } else {
            backButtonHasBeenClickedOnce = true
            Toast.makeText(this, getString(R.string.press_back_twice_to_exit), Toast.LENGTH_SHORT).show()
            // Example: a press at 0 s shows the toast; a second press before 2 s finishes, while
            // one after 2 s shows the toast again.
            Handler().postDelayed({ backButtonHasBeenClickedOnce = false }, 2000)
        }
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (VersionHelper.sdk() >= Build.VERSION_CODES.LOLLIPOP) {
            init21()
        }
    }

    fun setDisplayHome(showBackButton: Boolean) {
        val actionBar = supportActionBar ?: return
        actionBar.setHomeButtonEnabled(showBackButton)
        actionBar.setDisplayHomeAsUpEnabled(showBackButton)
    }

    fun setTitle(title: String) {
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle?.text = title
    }

    fun setTitle(title: String, subtitle: String) {
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle?.text = title
        val toolbarSubTitle = findViewById<TextView>(R.id.toolbarSubTitle)
        if (toolbarSubTitle != null) {
            toolbarSubTitle.text = subtitle
            toolbarSubTitle.visibility = View.VISIBLE
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
