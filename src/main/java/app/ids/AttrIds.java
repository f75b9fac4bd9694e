/*
 * Integer constants for the start, end and style attributes.
 */
package app.ids;

public final class AttrIds
{
	public static final int attrStart = 2130771990;

	public static final int attrEnd = 2130771991;

	public static final int attrStyle = 2130772018;
}
