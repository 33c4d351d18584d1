// Stand-in for the IDE's standalone Java SDK kind.
package com.intellij.openapi.projectRoots;

public final class JavaSdk implements JavaSdkType {
    private static final JavaSdk instance = new JavaSdk();

    public static JavaSdk getInstance() {
        return instance;
    }

    @Override
    public boolean isDependent() {
        return false;
    }
}
