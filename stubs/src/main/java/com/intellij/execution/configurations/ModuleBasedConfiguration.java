// Stand-in for the IDE's run configuration that runs in a module: its name, factory and module, kept in XML.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import org.jdom.Element;

import java.util.Arrays;
import java.util.Collection;

/**
 * Keeps the name, factory and module wrapper; in this stub, readExternal and writeExternal store
 * only the module name, in a module child element, and a saved name that matches no project module
 * sets the module to null.
 */
public abstract class ModuleBasedConfiguration<M extends JavaRunConfigurationModule, O> implements RunConfiguration {
    private String name;
    private final M configurationModule;
    private final ConfigurationFactory factory;

    protected ModuleBasedConfiguration(String name, M configurationModule, ConfigurationFactory factory) {
        this.name = name;
        this.configurationModule = configurationModule;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Project getProject() {
        return configurationModule.getProject();
    }

    public ConfigurationFactory getFactory() {
        return factory;
    }

    public M getConfigurationModule() {
        return configurationModule;
    }

    public Module getModule() {
        return configurationModule.getModule();
    }

    public void setModule(Module module) {
        configurationModule.setModule(module);
    }

    public abstract Collection<Module> getValidModules();

    public String suggestedName() {
        return null;
    }

    /** Names the configuration by its suggested name. */
    public void setGeneratedName() {
        setName(suggestedName());
    }

    /** Goes back to [originalModule] when it is one of the valid modules. */
    protected void restoreOriginalModule(Module originalModule) {
        if (originalModule != null && getValidModules().contains(originalModule)) setModule(originalModule);
    }

    public void readExternal(Element element) {
        Element module = element.getChild("module");
        String moduleName = module == null ? null : module.getAttributeValue("name");
        setModule(Arrays.stream(ProjectUtil.getModules(getProject())).filter(m -> m.getName().equals(moduleName)).findFirst().orElse(null));
    }

    public void writeExternal(Element element) {
        if (getModule() != null) element.addContent(new Element("module").setAttribute("name", getModule().getName()));
    }
}
