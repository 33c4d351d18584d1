// Stand-in for the IDE's modality of UI events: the stand-in host runs such events directly, so only their names.
package com.intellij.openapi.application;

import java.awt.Component;

public final class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
    private final String name;

    private ModalityState(String name) {
        this.name = name;
    }

    /** Any modality: such events run even while a dialog is open. */
    public static ModalityState any() {
        return new ModalityState("any");
    }

    /** The modality of the dialog shown now, if any. */
    public static ModalityState defaultModalityState() {
        return new ModalityState("default");
    }

    /** The modality of the window that holds the component. */
    public static ModalityState stateForComponent(Component component) {
        return new ModalityState("window of " + component.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
