// Stand-in for the IDE's run configuration type, registered in plugin.xml as a configurationType.
package com.intellij.execution.configurations;

import javax.swing.Icon;

public interface ConfigurationType {
    String getId();

    String getDisplayName();

    Icon getIcon();

    ConfigurationFactory getDefaultConfigurationFactory();
}
