/*
 * An AsyncTask whose background work and result handling both run in managed code. doInBackground
 * and onPostExecute each forward their argument to a native method. The static block registers
 * those native methods with the runtime, and the constructor activates the managed counterpart,
 * which takes no arguments.
 */
package valmetia;

import android.os.AsyncTask;

public class GetPageAsyncTask
	extends AsyncTask
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry is the native name, its JNI signature and a handler name, separated by colons
		// and ending in a newline. Entries must match the native declarations below.
		__md_methods = 
			"n_doInBackground:([Ljava/lang/Object;)Ljava/lang/Object;:GetDoInBackground_arrayLjava_lang_Object_Handler\n" +
			"n_onPostExecute:(Ljava/lang/Object;)V:GetOnPostExecute_Ljava_lang_Object_Handler\n" +
			"";
		mono.android.Runtime.register ("AgreeAppMaui.Platforms.Android.Markup.Renderer.PdfViews.PdfLibrarys.Pdfs.GetPageAsyncTask, AgreeAppMaui", GetPageAsyncTask.class, __md_methods);
	}


	public GetPageAsyncTask ()
	{
		super ();
		if (getClass () == GetPageAsyncTask.class)
			mono.android.TypeManager.Activate ("AgreeAppMaui.Platforms.Android.Markup.Renderer.PdfViews.PdfLibrarys.Pdfs.GetPageAsyncTask, AgreeAppMaui", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Returns whatever the native side produces for the params array. AsyncTask runs this off the
	 * main thread.
	 */
	public java.lang.Object doInBackground (java.lang.Object[] params)
	{
		return n_doInBackground (params);
	}

	private native java.lang.Object n_doInBackground (java.lang.Object[] params);


	/**
	 * AsyncTask calls this on the main thread with the value that doInBackground returned.
	 */
	public void onPostExecute (java.lang.Object result)
	{
		n_onPostExecute (result);
	}

	private native void n_onPostExecute (java.lang.Object result);

	/**
	 * Created lazily on the first add, and cleared in place rather than released.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
