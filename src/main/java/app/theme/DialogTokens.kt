/*
 * Lists design tokens for a dialog as constant key and Dp values: minimum and maximum sizes, icon
 * size and shape, and headline, body and supporting text styling. Several colors are aliases of
 * earlier entries, and these initialize in declaration order, so each must stay below the one it
 * copies. Only the public entries can be read from outside; the private ones feed the aliases.
 */
package app.theme

import androidx.compose.material3.tokens.ColorSchemeKeyTokens
import androidx.compose.material3.tokens.ShapeKeyTokens
import androidx.compose.material3.tokens.TypographyKeyTokens
import androidx.compose.ui.unit.dp

object DialogTokens {
    private val ContainerColor = ColorSchemeKeyTokens.Surface
    private val ContainerElevation = ElevationTokens.Level3
    private val ContainerShape = ShapeKeyTokens.CornerExtraLarge
    private val SupportingTextColor = ColorSchemeKeyTokens.OnSurfaceVariant
    private val ActionLabelTypography = TypographyKeyTokens.LabelMedium
    val MinimumWidth = 72.0.dp
    private val ButtonShape = ShapeKeyTokens.CornerSmall
    val MinimumHeight = 52.0.dp
    private val TitleTypography = TypographyKeyTokens.TitleMedium
    private val OutlineColor = ColorSchemeKeyTokens.Outline
    private val OutlineWidth = 1.0.dp
    private val TertiaryContainerColor = ColorSchemeKeyTokens.TertiaryContainer
    private val OnTertiaryAccentColor = ColorSchemeKeyTokens.OnTertiaryContainer
    private val OnTertiaryFocusColor = OnTertiaryAccentColor
    private val OnTertiaryHoverColor = OnTertiaryFocusColor
    private val OnTertiaryPressedColor = OnTertiaryHoverColor
    private val SupportingAccentColor = SupportingTextColor
    private val SupportingBorderColor = SupportingAccentColor
    private val SupportingOutlineColor = SupportingBorderColor
    private val SupportingIconColor = SupportingOutlineColor
    private val SurfaceTintColor = ColorSchemeKeyTokens.SurfaceTint
    private val ProgressContainerColor = ColorSchemeKeyTokens.SurfaceVariant
    val IconSize = 72.0.dp
    /**
     * Shares the ButtonShape key, CornerSmall, so dialog icons get the same corner token as dialog
     * buttons.
     */
    val IconShape = ButtonShape
    /**
     * With MinimumHeight at 52 dp this gives a 52 to 96 dp height span; nothing here keeps the
     * minimum below the maximum if either changes.
     */
    val MaximumHeight = 96.0.dp
    private val PrimaryContainerColor = ColorSchemeKeyTokens.PrimaryContainer
    private val OnPrimaryContainerColor = ColorSchemeKeyTokens.OnPrimaryContainer
    private val PrimaryColor = ColorSchemeKeyTokens.Primary
    private val DividerWidth = 2.0.dp
    private val OnSurfaceColor = ColorSchemeKeyTokens.OnSurface
    private val OnSurfaceAccentColor = OnSurfaceColor
    val HeadlineTypography = TypographyKeyTokens.DisplayMedium
    /**
     * Resolves via OnSurfaceAccentColor to OnSurface.
     */
    val HeadlineColor = OnSurfaceAccentColor
    private val DisplayTypography = TypographyKeyTokens.DisplayLarge
    /**
     * Resolves through the supporting icon, outline, border and accent entries to
     * SupportingTextColor, so body text ends up as OnSurfaceVariant.
     */
    val BodyTextColor = SupportingIconColor
    val SupportingTextTypography = TypographyKeyTokens.BodySmall
}
