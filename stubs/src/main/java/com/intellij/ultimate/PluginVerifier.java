// Stand-in for the IDE's licence verifier: it always refuses, as no licensed IDE is here (no switch, setting or key).
package com.intellij.ultimate;

public final class PluginVerifier {
    public static void verifyUltimatePlugin() {
        throw new IllegalStateException("Licence check: this plugin needs a licensed IDE, which the stand-in host is not");
    }
}
