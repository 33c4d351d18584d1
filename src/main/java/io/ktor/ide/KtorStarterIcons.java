/*
 * Holds the plugin's icons as static constants, each loaded once during class initialization
 * through the platform IconManager, with a resource path, a fixed cache key and zero flags.
 */
package io.ktor.ide;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class KtorStarterIcons {
    /**
     * Resolves each path through this class's own class loader, so the icon files are found among
     * the resources bundled with this class.
     */
    private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
        return IconManager.getInstance().loadRasterizedIcon(path, KtorStarterIcons.class.getClassLoader(), cacheKey, flags);
    }

    @NotNull
    public static final Icon Ktor = load("icons/ktor.svg", -156505185, 0);
    @NotNull
    public static final Icon KtorGutter = load("icons/ktorGutter.svg", 1562954928, 0);
    @NotNull
    public static final Icon KtorGrey = load("icons/ktorGrey.svg", -2115199154, 0);
    @NotNull
    public static final Icon Plugin = load("icons/plugin.svg", -1159783120, 0);
    @NotNull
    public static final Icon PluginDisabled = load("icons/pluginDisabled.svg", 696231298, 0);
}
