// Stand-in for Fabric's kit type (crash reporting, not served by any registry).
package io.fabric.sdk.android;

public abstract class Kit {
}
