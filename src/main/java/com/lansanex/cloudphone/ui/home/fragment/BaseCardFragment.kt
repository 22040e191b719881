/*
 * Base for MVP fragments shown as cards in a pager, each of which must expose the CardView holding
 * its content.
 */
package com.lansanex.cloudphone.ui.home.fragment

import androidx.cardview.widget.CardView

import com.lansanex.cloudphone.base.BaseMvpFragment
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView

abstract class BaseCardFragment<V : IView, P : IPresenter<in V>> : BaseMvpFragment<V, P>() {

    abstract fun getCardView(): CardView
}
