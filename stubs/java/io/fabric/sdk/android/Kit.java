// Stand-in for the real Fabric SDK (io.fabric.sdk.android), which no package registry reachable
// here serves. It holds only what the app's code uses.
package io.fabric.sdk.android;

/**
 * A component started by Fabric.with, such as Crashlytics.
 */
public abstract class Kit {
}
