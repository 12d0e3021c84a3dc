package mono.android;

/**
 * Stand-in for the .NET MAUI runtime: the interface its Java peers implement so that the
 * runtime's collector can keep and drop their references.
 */
public interface IGCUserPeer
{
	void monodroidAddReference (java.lang.Object obj);

	void monodroidClearReferences ();
}
