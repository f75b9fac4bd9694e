/*
 * Defines switch design tokens. The primary and surface-variant color keys and a 4 dp border width
 * are public. The rest are private, with SelectedColor and SelectedShape copying PrimaryColor and
 * ContainerShape, which are declared above them.
 */
package app.theme

import androidx.compose.material3.tokens.ColorSchemeKeyTokens
import androidx.compose.material3.tokens.ShapeKeyTokens
import androidx.compose.ui.unit.dp

object SwitchTokens {
    val PrimaryColor = ColorSchemeKeyTokens.Primary
    private val OutlineWidth = 4.0.dp
    private val ContainerShape = ShapeKeyTokens.CornerNone
    private val ContainerColor = ColorSchemeKeyTokens.TertiaryContainer
    private val SelectedColor = PrimaryColor
    private val TertiaryColor = ColorSchemeKeyTokens.Tertiary
    private val PrimaryContainerColor = ColorSchemeKeyTokens.PrimaryContainer
    val SurfaceVariantColor = ColorSchemeKeyTokens.SurfaceVariant
    val BorderWidth = 4.0.dp
    private val SelectedShape = ContainerShape
}
