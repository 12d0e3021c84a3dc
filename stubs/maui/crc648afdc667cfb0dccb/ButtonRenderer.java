package crc648afdc667cfb0dccb;

/**
 * Stand-in for the .NET MAUI runtime's button renderer: a plain Android button.
 */
public class ButtonRenderer
	extends android.widget.Button
{
	public ButtonRenderer (android.content.Context context)
	{
		super (context);
	}

	public ButtonRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public ButtonRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
}
