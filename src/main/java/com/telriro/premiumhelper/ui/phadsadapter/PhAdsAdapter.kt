/*
 * A RecyclerView adapter with an internal enum that tells native ads from banner ads.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import android.annotation.SuppressLint

import androidx.recyclerview.widget.RecyclerView

@SuppressLint("CheckResult", "NotifyDataSetChanged")
class PhAdsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    internal enum class AdType {
        NATIVE, BANNER
    }

}
