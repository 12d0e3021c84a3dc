package mono.android;

/**
 * Stand-in for the .NET MAUI runtime: activating a managed peer only logs the type and the
 * signature of the constructor used, as no managed code runs here.
 */
public class TypeManager
{
	public static void Activate (String managedType, String signature, Object instance, Object[] arguments)
	{
		android.util.Log.i ("MonoRuntime", "activate " + managedType + " (" + signature + ") with " + arguments.length + " arguments");
	}
}
