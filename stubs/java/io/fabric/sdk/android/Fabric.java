// Stand-in for the real Fabric SDK (io.fabric.sdk.android), which no package registry reachable
// here serves. It holds only what the app's code uses.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the given kits. The kits here report nowhere, so starting them only records them.
 */
public class Fabric {

	private static Fabric singleton;

	private final Context context;
	private final Kit[] kits;

	private Fabric(Context context, Kit[] kits) {
		this.context = context;
		this.kits = kits;
	}

	public static Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(context.getApplicationContext(), kits);
		}
		return singleton;
	}
}
