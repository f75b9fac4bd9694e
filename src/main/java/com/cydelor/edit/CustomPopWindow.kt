/*
 * A popup menu with up to five actions, placed horizontally near a touch point and kept inside the
 * screen margins. create inflates the menu, chooses which actions are visible from the given items
 * and wires each click listener from the item's payload. showAt then builds the popup, computes
 * its x offset and shows it against an anchor view. The callback given to setOnDismissListener
 * runs each time showAt is about to show the popup.
 */
package com.cydelor.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.cydelor.base.view.BasePopWindow
import com.cydelor.base.view.PopItem
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.LayoutUtil
import databinding.PopMenuBinding

class CustomPopWindow constructor(private val context: Context) : BasePopWindow() {
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Margin in pixels kept between the popup and each side edge of the screen.
     */
    private val offsetDp14 by lazy(LazyThreadSafetyMode.PUBLICATION) {
        context.resources.getDimensionPixelOffset(R.dimen.dp_14)
    }

    /**
     * decides the last position, make sure it is inner screen
     * 决定触发时的最终X位置，确保位置合适
     */
    fun showAt(anchor: View, x: Int, y: Int) {
        createPopup()
        val isFullScreen: Int = LayoutUtil.getScreenWidth()
        // When x is below y the popup starts at 0; otherwise a touch in the left half shifts it
        // left by a quarter of its width. On a 1080 px screen with a 400 px popup, x 300 and y 100
        // give 200, while x 900 gives 900.
        var xPosition = if (x < y) {
            0
        } else {
            if (x < isFullScreen / 2) {
                x - getPopup().getWidth() / 4
            } else {
                x
            }
        }
        // Clamped into the margins: with a 42 px margin, 200 stays as it is, while 900 plus 400
        // reaches 1038, so it becomes 1080 - 42 - 400 = 638.
        if (xPosition <= offsetDp14) {
            xPosition = offsetDp14 //ensure POP never exceeds the screen boundary.
        } else if (xPosition + getPopup().getWidth() >= isFullScreen - offsetDp14) {
            //touch position point in the right side
            xPosition = isFullScreen - offsetDp14 - getPopup().getWidth()
        }
        // Runs before every show, not when the popup closes.
        onDismissCallback?.invoke()
        showAtAnchorView(
            anchor, 2, 3, xPosition, -DensityUtils.dpToPx(context, 20f)
        )
    }

    fun setOnDismissListener(callback: (() -> Unit)?): CustomPopWindow {
        onDismissCallback = callback
        return this
    }

    companion object {

        /**
         * items need to be displayed
         * 需要展示的items
         */
        fun create(context: Context, popTypes: List<PopItem>? = null): CustomPopWindow {
            val popWindow = CustomPopWindow(context)
            val inflater = LayoutInflater.from(context)
            val binding = PopMenuBinding.inflate(inflater)
            popWindow.setContentView(binding.root).setFocusAndOutsideEnable(true)
            // base on the preset, depends on how are going to display
            if (popTypes != null) {
                // With a null list the layout's default visibility is kept and no listeners are
                // set. With a list, all five actions are hidden first and only the matching types
                // are shown again.
                binding.topAction.visibility = View.GONE
                binding.textAction.visibility = View.GONE
                binding.iconAction.visibility = View.GONE
                binding.bottomAction.visibility = View.GONE
                binding.gradientAction.visibility = View.GONE
            }
            popTypes?.forEach { popItem ->
                val listener = popItem.payload as? View.OnClickListener
                // A payload that is not a View.OnClickListener gives a null listener, and unknown
                // types are skipped. Types 3 and 4 share textAction, so if both appear, the later
                // item's label and listener win.
                when (popItem.type) {
                    1 -> {
                        binding.topAction.visibility = View.VISIBLE
                        binding.topAction.setOnClickListener(listener)
                    }

                    2 -> {
                        binding.bottomAction.visibility = View.VISIBLE
                        binding.bottomAction.setOnClickListener(listener)
                    }

                    3 -> {
                        binding.textAction.visibility = View.VISIBLE
                        binding.textAction.setText(R.string.pop_adjust)
                        binding.textAction.setOnClickListener(listener)
                    }

                    4 -> {
                        binding.textAction.visibility = View.VISIBLE
                        binding.textAction.setText(R.string.pop_material_detail)
                        binding.textAction.setOnClickListener(listener)
                    }

                    5 -> {
                        binding.iconAction.visibility = View.VISIBLE
                        binding.iconAction.setOnClickListener(listener)
                    }

                    6 -> {
                        binding.gradientAction.visibility = View.VISIBLE
                        binding.gradientAction.setOnClickListener(listener)
                        binding.gradientAction.setGradientColors(
                            binding.gradientAction.resources.getColor(R.color.gradient_start),  // left,
                            binding.gradientAction.resources.getColor(R.color.gradient_center),  // center
                            binding.gradientAction.resources.getColor(R.color.gradient_end) // right
                        )
                    }
                }
            }

            return popWindow
        }
    }
}
