/*
 * Stand-in for the maker's licence checker library (com.zalrolin.licenser), which can't be had here.
 */
package com.zalrolin.licenser.common.data;

/**
 * The download information stored in the artifact of a licensed product.
 */
public class DownloadInfo {

    private final String productName;
    private final String productVersion;
    private final String downloadKey;
    private final Boolean isServerIdRequired;

    /**
     * @param productName the product's name
     * @param productVersion the product's version
     * @param downloadKey the key that identifies the download
     * @param isServerIdRequired whether a licence must name the server ID
     */
    public DownloadInfo(final String productName, final String productVersion, final String downloadKey,
            final Boolean isServerIdRequired) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.downloadKey = downloadKey;
        this.isServerIdRequired = isServerIdRequired;
    }

    /**
     * @return the product's name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return the product's version
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @return the key that identifies the download
     */
    public String getDownloadKey() {
        return downloadKey;
    }

    /**
     * @return whether a licence must name the server ID, or null when the artifact doesn't say
     */
    public Boolean getIsServerIdRequired() {
        return isServerIdRequired;
    }
}
