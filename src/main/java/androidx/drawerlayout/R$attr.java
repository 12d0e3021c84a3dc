package androidx.drawerlayout;

public abstract class R$attr
{
	public static final int drawerLayoutStyle;
	
	static
	{
		// Holds one attribute resource id constant, assigned in the static initializer.
		drawerLayoutStyle = 2130968995;
	}
}
