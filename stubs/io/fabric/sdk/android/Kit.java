// Stand-in for the Fabric SDK's Kit type (io.fabric.sdk.android), which Maven Central does not serve.
package io.fabric.sdk.android;

/** A reporting module handed to {@link Fabric#with}. */
public abstract class Kit {
}
