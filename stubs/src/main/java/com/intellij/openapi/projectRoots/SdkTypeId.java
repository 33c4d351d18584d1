// Stand-in for the IDE's kind of SDK.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
    /** Whether SDKs of this kind run on top of another SDK. */
    boolean isDependent();
}
