package mono.android;

/**
 * Stand-in for the .NET MAUI runtime: registering a Java peer's managed type only logs it, as no
 * managed code runs here.
 */
public class Runtime
{
	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		android.util.Log.i ("MonoRuntime", "register " + managedType + " for " + javaClass.getName ());
	}
}
