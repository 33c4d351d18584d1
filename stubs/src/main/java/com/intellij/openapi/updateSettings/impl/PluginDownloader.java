// Stand-in for the IDE's plugin downloader: the anonymous id sent with marketplace requests, one per run.
package com.intellij.openapi.updateSettings.impl;

import java.util.UUID;

public final class PluginDownloader {
    private static final String UUID_OF_RUN = UUID.randomUUID().toString();

    public static String getMarketplaceDownloadsUUID() {
        return UUID_OF_RUN;
    }
}
