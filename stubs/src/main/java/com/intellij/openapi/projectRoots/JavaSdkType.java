// Stand-in for the IDE's kinds of SDK that are Java SDKs.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType extends SdkTypeId {
}
