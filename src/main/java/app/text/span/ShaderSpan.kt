/*
 * Paints spanned text with a Compose ShaderBrush at a given alpha. A shader needs a size, so until
 * setSize is called only the alpha is applied. After that, updateDrawState creates the shader once
 * per size and reuses it through cachedShader.
 */
package app.text.span

import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.roundToInt

internal class ShaderSpan(shaderBrush: ShaderBrush, private val alpha: Float) : CharacterStyle(),
    UpdateAppearance {
    private val shaderBrush = shaderBrush
    private var size: Size = Size.Unspecified
    private var cachedShader: Pair<Size, Shader>? = null

    fun setSize(size: Size) {
        this.size = size
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.setAlpha(alpha)
        // Without a known size no shader can be built, so the paint keeps whatever shader it
        // already has.
        if (this.size == Size.Unspecified) return
        // Reuse the last shader while the size is unchanged
        val shader: Shader = run {
            val cache = cachedShader
            // Size equality decides reuse: a new size, for example after a relayout, builds a
            // fresh shader, which then replaces the cached pair.
            if (cache != null && cache.first == size) {
                cache.second
            } else {
                shaderBrush.createShader(size)
            }
        }
        textPaint.shader = shader
        cachedShader = this.size to shader
    }
}

/** Sets the paint's alpha from 0..1 (clamped); NaN leaves it as it is. */
private fun TextPaint.setAlpha(alpha: Float) {
    // Maps 0..1 to 0..255 with rounding: 0.5 becomes 127.5 and rounds to 128, while 1.4 is clamped
    // to 1 and gives 255.
    if (!alpha.isNaN()) {
        setAlpha((alpha.coerceIn(0f, 1f) * 255).roundToInt())
    }
}
