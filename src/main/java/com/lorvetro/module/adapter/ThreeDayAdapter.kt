/*
 * Binds each FutureDayWeather in the list to a single TextView row inflated from item_future_day,
 * joining day, date, weather text and temperature range into one line.
 */
package com.lorvetro.module.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvetro.module.R
import com.lorvetro.module.bean.FutureDayWeather

/** The forecast days, a line each: day, date, weather, lowest~highest. */
class ThreeDayAdapter(private val context: Context, private val list: MutableList<FutureDayWeather>) :
    RecyclerView.Adapter<ThreeDayAdapter.Holder>() {

    /**
     * The row layout's root must be a TextView, because onCreateViewHolder casts the inflated view
     * to one.
     */
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_future_day, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val day = list[position]
        /**
         * min 12 and max 20 end the line with "12~20℃". The list is read directly, so changes to
         * it need a notify call to show.
         */
        holder.text.text = "${day.day}  ${day.date}  ${day.weather.weather}  ${day.min}~${day.max}℃"
    }

    /**
     * Reads the same list the caller passed in, so the count follows changes the caller makes to
     * it.
     */
    override fun getItemCount() = list.size
}
