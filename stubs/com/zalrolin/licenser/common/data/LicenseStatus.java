/*
 * Stand-in for the maker's licence checker library (com.zalrolin.licenser), which can't be had here.
 */
package com.zalrolin.licenser.common.data;

/**
 * The status of a licence certificate.
 */
public enum LicenseStatus {
    EVALUATION, LICENSED, SUPPORTED, INVALID_LICENSE
}
