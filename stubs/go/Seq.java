// Stand-in for gomobile's runtime class go.Seq (not the real one): the real class loads the native
// library and hands the Android context to the Go side. Here the core is Java (Android.Android), so
// this class only keeps the context for it.
package go;

import android.content.Context;

public class Seq {
	private static Context context;

	public static void touch() {}

	public static void setContext(Context context) {
		Seq.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
