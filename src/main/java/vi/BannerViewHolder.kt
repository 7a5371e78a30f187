package vi

import android.view.View
import ck.BannerAdController
import rj.BaseViewHolder

/**
 * The banner row; no ad loads here, so it stays empty.
 */
class BannerViewHolder(view: View, private val controller: BannerAdController) : BaseViewHolder(view) {
    /**
     * Row type 6. release has nothing to free.
     */
    override fun getViewType(): Int = 6

    fun release() {}
}
