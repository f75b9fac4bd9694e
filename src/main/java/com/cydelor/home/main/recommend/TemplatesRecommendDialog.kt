package com.cydelor.home.main.recommend

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.bean.TemplateItem
import com.cydelor.home.main.fragment.RecommendTemplateClickHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The daily recommend dialog of home: one row per recommended template (its text, in its colour).
 * A tap calls the click listener and opens the template through RecommendTemplateClickHandler.
 */
class TemplatesRecommendDialog(private val activity: Activity) : Dialog(activity) {

    private var items: List<RecommendItemData> = emptyList()
    private var onTemplateClick: ((TemplateItem) -> Unit)? = null

    fun setRecommendData(list: List<RecommendItemData>) {
        items = list
    }

    fun setOnTemplateClick(listener: (TemplateItem) -> Unit) {
        onTemplateClick = listener
    }

    override fun show() {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        items.filter { it.template != null }.forEach { entry ->
            column.addView(TextView(context).apply {
                text = entry.text ?: ""
                textSize = 16f
                setPadding(0, 16, 0, 16)
                entry.color?.let { c -> runCatching { setTextColor(Color.parseColor(c)) } }
                setOnClickListener {
                    val template = entry.template ?: return@setOnClickListener
                    onTemplateClick?.invoke(template)
                    (activity as? FragmentActivity)?.let { RecommendTemplateClickHandler(it).invoke(template) }
                    dismiss()
                }
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(column)
        super.show()
    }

    companion object {
        /** The stored recommend data: a JSON array of {id, text, color}; null when it does not parse. */
        @JvmStatic
        fun parse(json: String?): List<RecommendItemData>? = try {
            Gson().fromJson<List<RecommendItemData>>(json, object : TypeToken<List<RecommendItemData>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
