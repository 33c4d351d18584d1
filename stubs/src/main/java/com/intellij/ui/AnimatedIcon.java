// Stand-in for the IDE's animated icon: only the client-property key that the plugin sets on a list.
package com.intellij.ui;

public final class AnimatedIcon {
    public static final String ANIMATION_IN_RENDERER_ALLOWED = "ANIMATION_IN_RENDERER_ALLOWED";
}
