/*
 * Binds each AdsBean of the ads row: Glide loads the image at its content URL, and its name fills
 * the label.
 */
package com.privetia.app.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privetia.app.R
import com.privetia.app.model.AdsBean

/** The ads row: each ad's image and name. */
class AdsAdapter(list: MutableList<AdsBean>) :
    BaseQuickAdapter<AdsBean, BaseViewHolder>(R.layout.item_ads, list) {
    /**
     * Rows are recycled, so both views are set on every bind and nothing from an earlier ad stays.
     */
    override fun convert(holder: BaseViewHolder, item: AdsBean) {
        Glide.with(context).load(item.content).into(holder.getView<ImageView>(R.id.iv_ad))
        holder.setText(R.id.tv_ad_name, item.name)
    }
}
