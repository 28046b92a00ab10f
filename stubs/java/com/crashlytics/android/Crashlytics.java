// Stand-in for the real Crashlytics SDK (com.crashlytics.android), which no package registry
// reachable here serves. It holds only what the app's code uses.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit. This stand-in reports nothing.
 */
public class Crashlytics extends Kit {
}
