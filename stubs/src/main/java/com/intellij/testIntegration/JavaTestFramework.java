// Stand-in for the IDE's base of the test frameworks of JVM languages.
package com.intellij.testIntegration;

public abstract class JavaTestFramework implements TestFramework {
}
