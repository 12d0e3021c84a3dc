/*
 * Holds attribute id arrays for several styleables, each listing resource ids in one fixed order,
 * so an index constant names a position in its array.
 */
package androidx.swiperefreshlayout;

public abstract class R$styleable
{
	public static final int[] ColorStateListItem;
	
	public static final int[] FontFamily;
	
	public static final int[] FontFamilyFont;
	
	public static final int[] GradientColor;
	
	public static final int[] GradientColorItem;
	
	public static final int[] SwipeRefreshLayout;
	
	public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor;
	
	static
	{
		// Index 0 selects the single entry of the SwipeRefreshLayout array set below; adding
		// entries to that array must keep this index in step.
		SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
		ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969224};
		FontFamily = new int[]{2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113};
		FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969104, 2130969114, 2130969115, 2130969116, 2130969857};
		GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		GradientColorItem = new int[]{16843173, 16844052};
		SwipeRefreshLayout = new int[]{2130969672};
	}
}
