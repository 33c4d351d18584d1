// Stand-in for the IDE's configuration key manager: the keys a module's configuration files may hold, and how
// written key names bind to them.
package com.intellij.microservices.jvm.config;

import com.intellij.openapi.module.Module;

import java.util.List;

public abstract class MetaConfigKeyManager {
    public abstract List<MetaConfigKey> getAllMetaConfigKeys(Module module);

    public abstract ConfigKeyNameBinder getConfigKeyNameBinder(Module module);

    public interface ConfigKeyNameBinder {
        boolean bindsTo(MetaConfigKey key, String configKeyText);

        boolean matchesPrefix(MetaConfigKey key, String prefixText);

        boolean matchesPart(String keyPart, String text);

        String bindsToKeyProperty(MetaConfigKey key, String keyProperty, String configKeyText);
    }
}
