// Stand-in for the Fabric SDK's entry point: does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {}

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
