package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.BaseFragment2
import yo.app.R

/**
 * The main screen: the landscape of the selected location. Its helpers are in MainFragment.kt.
 */
class MainFragment : BaseFragment2() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.main_fragment, container, false)
}
