// Stand-in for the IDE's part of a fragmented run configuration editor: one component, reset from and applied
// to the settings, with its checks.
package com.intellij.execution.ui;

import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SettingsEditorFragment<S, C extends JComponent> {
    private final String id;
    private final String name;
    private final C component;
    private final BiConsumer<? super S, ? super C> reset;
    private final BiConsumer<? super S, ? super C> apply;
    private boolean removable = true;
    private Function<? super C, ? extends JComponent> editorGetter = c -> c;
    private Function<? super S, ? extends List<ValidationInfo>> validation = s -> List.of();
    private String actionDescription;
    private String actionHint;

    public SettingsEditorFragment(String id, String name, String group, C component, int priority,
                                  BiConsumer<? super S, ? super C> reset, BiConsumer<? super S, ? super C> apply,
                                  Predicate<? super S> initialSelection) {
        this.id = id;
        this.name = name;
        this.component = component;
        this.reset = reset;
        this.apply = apply;
    }

    /** A toggle in the editor's options, showing and setting a flag of the settings. */
    public static <S> SettingsEditorFragment<S, TagButton> createTag(String id, String name, String group,
                                                                    Predicate<? super S> getter, BiConsumer<? super S, ? super Boolean> setter) {
        return new SettingsEditorFragment<>(id, name, group, new TagButton(name), 0,
                (s, button) -> button.setSelected(getter.test(s)), (s, button) -> setter.accept(s, button.isSelected()), getter);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public C component() {
        return component;
    }

    public void resetFrom(S settings) {
        reset.accept(settings, component);
    }

    public void applyTo(S settings) {
        apply.accept(settings, component);
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /** The component that takes the focus: the one [getter] answers for this fragment's component. */
    public void setEditorGetter(Function<? super C, ? extends JComponent> getter) {
        editorGetter = getter;
    }

    public JComponent getEditorComponent() {
        return editorGetter.apply(component);
    }

    public void setValidation(Function<? super S, ? extends List<ValidationInfo>> validation) {
        this.validation = validation;
    }

    /** The errors that the fragment's checks find in [settings]. */
    public List<ValidationInfo> validate(S settings) {
        return validation.apply(settings).stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public String getActionHint() {
        return actionHint;
    }

    public void setActionHint(String actionHint) {
        this.actionHint = actionHint;
    }
}
