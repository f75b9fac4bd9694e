/*
 * Integer constants for the base, dialog and button styles.
 */
package app.ids;

public final class StyleRes
{
	public static final int styleBase = 2132018021;

	public static final int styleDialog = 2132018460;

	public static final int styleButton = 2132018476;
}
