/*
 * Holds a static attachListener hook that takes a PlayerCallback.
 */
package app.player;

public final class PlayerListeners
{
	public static void attachListener(PlayerCallback listener)
	{
	}
}
