package DraraVo.Engine;

/**
 * This is the base exception type for the game engine.
 */
public class FAException extends Exception
{
	static final long serialVersionUID = 1;

	public FAException(String strDescription)
	{
		super(strDescription);
	}
}
