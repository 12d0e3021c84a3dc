/*
 * Holds the DrawerLayout attribute id array; DrawerLayout_elevation names index 0 within it.
 */
package androidx.drawerlayout;

public abstract class R$styleable
{
	public static final int[] DrawerLayout;
	
	public static final int DrawerLayout_elevation;
	
	static
	{
		DrawerLayout_elevation = 0;
		DrawerLayout = new int[]{2130969004};
	}
}
