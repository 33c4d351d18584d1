// Stand-in for the IDE's component validator: kept on its component, it recomputes the component's error on revalidate().
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import java.util.Optional;
import java.util.function.Supplier;

public class ComponentValidator {
    private static final String KEY = ComponentValidator.class.getName();
    private final Supplier<String> validator;
    private String validationInfo;

    public ComponentValidator(Supplier<String> validator) {
        this.validator = validator;
    }

    public ComponentValidator installOn(JComponent component) {
        component.putClientProperty(KEY, this);
        return this;
    }

    public static Optional<ComponentValidator> getInstance(JComponent component) {
        return Optional.ofNullable((ComponentValidator) component.getClientProperty(KEY));
    }

    public void revalidate() {
        validationInfo = validator.get();
    }

    /** The error message of the last check, or null when the component passed. */
    public String getValidationInfo() {
        return validationInfo;
    }
}
