/*
 * Integer constants for the primary, secondary, surface and overlay colors.
 */
package app.ids;

public final class ColorIds
{
	public static final int colorPrimary = 2131100317;

	public static final int colorSecondary = 2131101125;

	public static final int colorSurface = 2131101161;

	public static final int colorOverlay = 2131101162;
}
