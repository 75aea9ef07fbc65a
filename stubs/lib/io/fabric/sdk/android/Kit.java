// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK, not served by any Maven registry).
package io.fabric.sdk.android;

public abstract class Kit {
}
