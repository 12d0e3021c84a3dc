/*
 * A Java peer for a managed button renderer. The static block registers the class with the runtime
 * under its managed type name. The constructors pass context, attributes and style to
 * ButtonRenderer and then activate the managed counterpart. Objects passed to
 * monodroidAddReference are held in refList until monodroidClearReferences empties it.
 */
package bravovia;

public class HighlightButtonRenderer
	extends crc648afdc667cfb0dccb.ButtonRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// With an empty method string, no Java override here is routed to a native handler.
		mono.android.Runtime.register ("AgreeAppMaui.Platforms.Android.Markup.Renderer.HighlightButtonRenderer, AgreeAppMaui", HighlightButtonRenderer.class, __md_methods);
	}


	public HighlightButtonRenderer (android.content.Context context)
	{
		super (context);
		// The exact-class check skips activation for subclass instances. The colon-separated type
		// list gives each argument's managed type, in the same order as the array that follows.
		if (getClass () == HighlightButtonRenderer.class)
			mono.android.TypeManager.Activate ("AgreeAppMaui.Platforms.Android.Markup.Renderer.HighlightButtonRenderer, AgreeAppMaui", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public HighlightButtonRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == HighlightButtonRenderer.class)
			mono.android.TypeManager.Activate ("AgreeAppMaui.Platforms.Android.Markup.Renderer.HighlightButtonRenderer, AgreeAppMaui", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public HighlightButtonRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == HighlightButtonRenderer.class)
			mono.android.TypeManager.Activate ("AgreeAppMaui.Platforms.Android.Markup.Renderer.HighlightButtonRenderer, AgreeAppMaui", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Created on the first add, so it stays null until a reference is needed.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clears the held references without releasing the list, and is a no-op while refList is null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
