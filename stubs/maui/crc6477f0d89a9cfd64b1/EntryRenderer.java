package crc6477f0d89a9cfd64b1;

/**
 * Stand-in for the .NET MAUI runtime's entry renderer: a plain Android view.
 */
public class EntryRenderer
	extends android.widget.FrameLayout
{
	public EntryRenderer (android.content.Context context)
	{
		super (context);
	}

	public EntryRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public EntryRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
}
