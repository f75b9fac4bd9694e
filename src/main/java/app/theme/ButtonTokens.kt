/*
 * Holds constant design tokens for a button. Sizes and widths are Dp values, while colors, shapes,
 * typography and elevation are keys that get resolved later, not concrete values. Most color
 * entries are aliases of an earlier entry, forming chains that each end in a single
 * ColorSchemeKeyTokens value. An object's properties initialize in declaration order, so every
 * alias must stay below the entry it names, or it would read that entry before it is set. Only the
 * public entries are reachable from other code; the private ones serve as links in the chains.
 */
package app.theme

import androidx.compose.material3.tokens.ColorSchemeKeyTokens
import androidx.compose.material3.tokens.ShapeKeyTokens
import androidx.compose.material3.tokens.TypographyKeyTokens
import androidx.compose.ui.unit.dp

object ButtonTokens {
    val ContainerElevation = ElevationTokens.Level0
    val ContainerHeight = 32.0.dp
    val ContainerShape = ShapeKeyTokens.CornerSmall
    val DisabledLabelColor = ColorSchemeKeyTokens.OnSurface
    /**
     * DisabledOutlineColor and DisabledSelectedContainerColor both resolve through
     * DisabledLabelColor to OnSurface. Changing DisabledLabelColor therefore also changes them,
     * along with DisabledLeadingIconColor and DisabledTrailingIconColor further down.
     */
    val DisabledOutlineColor = DisabledLabelColor
    val DisabledSelectedContainerColor = DisabledOutlineColor
    val ElevatedContainerElevation = ElevationTokens.Level1
    val LabelTypography = TypographyKeyTokens.LabelLarge
    val SelectedContainerColor = ColorSchemeKeyTokens.SecondaryContainer
    private val SelectedLabelColor = ColorSchemeKeyTokens.OnSecondaryContainer
    private val SelectedFocusLabelColor = SelectedLabelColor
    private val SelectedHoverLabelColor = SelectedFocusLabelColor
    /**
     * Resolves through the Hover, Focus and plain selected label entries to OnSecondaryContainer.
     */
    val SelectedPressedLabelColor = SelectedHoverLabelColor
    val DisabledOutlineWidth = 0.0.dp
    private val SelectedDraggedLabelColor = SelectedPressedLabelColor
    private val UnselectedLabelColor = ColorSchemeKeyTokens.OnSurfaceVariant
    private val UnselectedFocusLabelColor = UnselectedLabelColor
    private val UnselectedHoverLabelColor = UnselectedFocusLabelColor
    private val UnselectedPressedLabelColor = UnselectedHoverLabelColor
    /**
     * Ends the unselected label chain, so it equals OnSurfaceVariant; the unselected icon chains
     * below all start from this entry.
     */
    val UnselectedDraggedLabelColor = UnselectedPressedLabelColor
    val OutlineColor = ColorSchemeKeyTokens.Outline
    val OutlineWidth = 1.0.dp
    /**
     * Unselected icons share the unselected label color instead of naming their own key.
     */
    private val UnselectedIconColor = UnselectedDraggedLabelColor
    val AvatarShape = ShapeKeyTokens.CornerFull
    val AvatarSize = 24.0.dp
    val DisabledLeadingIconColor = DisabledSelectedContainerColor
    val LeadingIconSize = 18.0.dp
    /**
     * Continues the selected chain from the dragged label entry, so selected leading and trailing
     * icons stay tied to the selected label color.
     */
    private val SelectedLeadingIconColor = SelectedDraggedLabelColor
    private val SelectedFocusLeadingIconColor = SelectedLeadingIconColor
    private val SelectedHoverLeadingIconColor = SelectedFocusLeadingIconColor
    val SelectedPressedLeadingIconColor = SelectedHoverLeadingIconColor
    private val SelectedDraggedLeadingIconColor = SelectedPressedLeadingIconColor
    private val UnselectedLeadingIconColor = UnselectedIconColor
    private val UnselectedFocusLeadingIconColor = UnselectedLeadingIconColor
    private val UnselectedHoverLeadingIconColor = UnselectedFocusLeadingIconColor
    val UnselectedPressedLeadingIconColor = UnselectedHoverLeadingIconColor
    private val UnselectedDraggedLeadingIconColor = UnselectedPressedLeadingIconColor
    val DisabledTrailingIconColor = DisabledLeadingIconColor
    private val SelectedTrailingIconColor = SelectedDraggedLeadingIconColor
    private val SelectedFocusTrailingIconColor = SelectedTrailingIconColor
    private val SelectedHoverTrailingIconColor = SelectedFocusTrailingIconColor
    private val SelectedPressedTrailingIconColor = SelectedHoverTrailingIconColor
    /**
     * Follows the selected leading icon chain back through SelectedDraggedLabelColor, so it also
     * resolves to OnSecondaryContainer.
     */
    val SelectedDraggedTrailingIconColor = SelectedPressedTrailingIconColor
    private val TrailingIconSize = 18.0.dp
    private val UnselectedTrailingIconColor = UnselectedDraggedLeadingIconColor
    private val UnselectedFocusTrailingIconColor = UnselectedTrailingIconColor
    private val UnselectedHoverTrailingIconColor = UnselectedFocusTrailingIconColor
    private val UnselectedPressedTrailingIconColor = UnselectedHoverTrailingIconColor
    /**
     * Traced back through the leading icon and UnselectedIconColor entries, this ends at
     * OnSurfaceVariant.
     */
    val UnselectedDraggedTrailingIconColor = UnselectedPressedTrailingIconColor
}
