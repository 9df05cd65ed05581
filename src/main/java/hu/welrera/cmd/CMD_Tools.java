/*
 * Registered for both label families, yet onCommand always returns false, so dispatch always
 * passes over it.
 */
package hu.welrera.cmd;

public class CMD_Tools extends ZureCommand
{
	public CMD_Tools( )
	{
		super(true, true);
	}

	@Override
	public boolean onCommand(CommandArgs cmd)
	{
		return false;
	}
}
