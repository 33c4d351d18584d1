// Stand-in for the IDE's common fragments of a Java run's editor: the alternative JRE path, empty for the default.
package com.intellij.execution.ui;

import com.intellij.execution.CommonJavaRunConfigurationParameters;

import javax.swing.JTextField;

public final class CommonJavaFragments {
    public static <S extends CommonJavaRunConfigurationParameters> SettingsEditorFragment<S, JTextField> createJrePath(DefaultJreSelector selector) {
        return new SettingsEditorFragment<>("jrePath", "JRE", null, new JTextField(), 5,
                (s, field) -> field.setText(s.isAlternativeJrePathEnabled() ? s.getAlternativeJrePath() : ""),
                (s, field) -> {
                    s.setAlternativeJrePathEnabled(!field.getText().isBlank());
                    s.setAlternativeJrePath(field.getText());
                }, s -> true);
    }
}
