// Stand-in for the real Google Play services library (com.google.android.gms.common), which no
// package registry reachable here serves. It holds only what the app's code uses.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
