/*
 * Binds MenuFunctionInfo entries to helper rows. Each row shows a localized name, an icon loaded
 * with Glide and a red-point marker, and reports taps to an optional listener. The data list is
 * held by reference, so the owner changes it and then calls a notify method. Layouts and views are
 * looked up by resource name through ResourceUtils.
 */
package com.lanrato.riversdk.global.floatview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.listener.OnItemClickListener
import com.lanrato.riversdk.utils.StringUtils

class GameHelperAdapter(
    private val context: Context,
    private val data: List<MenuFunctionInfo>,
    private val listener: OnItemClickListener<MenuFunctionInfo>?)  : RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder>() {

    /**
     * Looks up the three views once when the holder is created, so binding does not search the
     * view tree again.
     */
    class GameHelperHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFunctionName: TextView
        var ivFunctionLogo: ImageView
        var ivRedPoint: ImageView
        init {
            tvFunctionName = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"))
            ivFunctionLogo = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"))
            ivRedPoint = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GameHelperHolder {
        val layoutInflater = LayoutInflater.from(context)
        // Inflating against the parent without attaching lets the row use the RecyclerView's
        // layout params, while RecyclerView attaches the row itself.
        val view = layoutInflater.inflate(
            ResourceUtils.getLayoutId(
                context,
                "g1_sdk_game_helper_item"
            ), viewGroup, false
        )
        return GameHelperHolder(context, view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(viewHolder: GameHelperHolder, position: Int) {
        val functionInfo = data[viewHolder.adapterPosition]
        // The name starts as FUNCTION_LANG_NAME_CHOOSE and is replaced by the entry for the
        // current app language when that entry is non-empty. Example: with appLanguage "en" and a
        // map of {"en": "Help"}, the row shows "Help". With no "en" key, or an empty value, it
        // keeps FUNCTION_LANG_NAME_CHOOSE.
        viewHolder.tvFunctionName.setText(functionInfo.FUNCTION_LANG_NAME_CHOOSE)

        val multiLangNameMap = functionInfo.FUNCTION_LANG_NAME
        multiLangNameMap?.also { map ->
            map[UserInformation.getInstance().appLanguage]?.takeIf { 
                StringUtils.isNotEmpty(it)
            }?.also {
                viewHolder.tvFunctionName.text = it
            }
        }

        // Only the exact string "1" shows the marker. Any other value, including null, hides it
        // with GONE so it takes no space.
        viewHolder.ivRedPoint.visibility = if ("1" == functionInfo.HAS_RED_POINT) View.VISIBLE else View.GONE

        if (StringUtils.isNotEmpty(functionInfo.FUNCTION_ICON)) {
            // This drawable shows while the icon loads.
            val planholder = context.resources.getDrawable(ResourceUtils.getDrawableId(context, "g1_sdk_game_helper_item_bg"))
            Glide.with(context)
                .load(functionInfo.FUNCTION_ICON)
                .apply(RequestOptions().placeholder(planholder))
                .into(viewHolder.ivFunctionLogo)
        } else {
            // Holders are recycled, so a load still pending from an earlier item is cancelled
            // here. Clearing the drawable keeps that item's icon from staying on this row.
            Glide.with(context).clear(viewHolder.ivFunctionLogo)
            viewHolder.ivFunctionLogo.setImageDrawable(null)
        }
        // The click handler is set again on every bind. The item is captured when the row is
        // bound, while the position is read when the tap happens. With a null listener, no handler
        // is set.
        listener?.also {
            viewHolder.itemView.setOnClickListener {
                viewHolder.itemView?.also { itemView ->
                    listener.onItemClick(itemView, functionInfo, viewHolder.adapterPosition)
                }
            }
        }
    }

}
