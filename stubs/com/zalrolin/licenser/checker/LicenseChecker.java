/*
 * Stand-in for the maker's licence checker library (com.zalrolin.licenser), which can't be had here.
 * The licence authority can't be reached, so this stand-in refuses every certificate: getLicenseStatus()
 * always answers INVALID_LICENSE, and no certificate has remaining days or a server ID.
 */
package com.zalrolin.licenser.checker;

import com.zalrolin.licenser.common.data.DownloadInfo;
import com.zalrolin.licenser.common.data.LicenseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Checks licence certificates against the download information stored in the artifact.
 */
public final class LicenseChecker {

    private static final String DOWNLOAD_INFO_RESOURCE = "/download-info.properties";
    private static final DownloadInfo DOWNLOAD_INFO = readDownloadInfo();

    private LicenseChecker() {
    }

    /**
     * @return the download information stored in the artifact, the classpath resource download-info.properties;
     *         empty when the resource is absent
     */
    public static DownloadInfo getDownloadInfo() {
        return DOWNLOAD_INFO;
    }

    private static DownloadInfo readDownloadInfo() {
        final Properties info = new Properties();
        try (InputStream in = LicenseChecker.class.getResourceAsStream(DOWNLOAD_INFO_RESOURCE)) {
            if (in != null) {
                info.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can not read " + DOWNLOAD_INFO_RESOURCE, e);
        }
        final String serverIdRequired = info.getProperty("serverIdRequired");
        return new DownloadInfo(info.getProperty("productName"), info.getProperty("productVersion"),
            info.getProperty("downloadKey"), serverIdRequired == null ? null : Boolean.valueOf(serverIdRequired));
    }

    /**
     * @return the key that identifies the download
     */
    public static String getDownloadKey() {
        return DOWNLOAD_INFO.getDownloadKey();
    }

    /**
     * @param licenseCert the licence certificate
     * @return INVALID_LICENSE, for every certificate
     */
    public static LicenseStatus getLicenseStatus(final String licenseCert) {
        return LicenseStatus.INVALID_LICENSE;
    }

    /**
     * @param licenseCert the licence certificate
     * @return 0: no certificate gives days of use
     */
    public static long getUseRemainingDays(final String licenseCert) {
        return 0;
    }

    /**
     * @param licenseCert the licence certificate
     * @return 0: no certificate gives days of support
     */
    public static long getSupportRemainingDays(final String licenseCert) {
        return 0;
    }

    /**
     * @param licenseCert the licence certificate
     * @return null: no certificate names a server ID
     */
    public static String getServerId(final String licenseCert) {
        return null;
    }
}
