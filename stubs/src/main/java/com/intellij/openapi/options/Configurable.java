// Stand-in for the IDE's settings page: a settings component with a name.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {
    String getDisplayName();
}
