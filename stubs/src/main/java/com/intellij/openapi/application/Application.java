// Stand-in for the IDE's application: a plain run, never a unit-test run.
package com.intellij.openapi.application;

import java.awt.GraphicsEnvironment;

public class Application {
    public boolean isUnitTestMode() {
        return false;
    }

    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }
}
