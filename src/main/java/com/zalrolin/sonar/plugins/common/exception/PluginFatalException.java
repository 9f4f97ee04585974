package com.zalrolin.sonar.plugins.common.exception;

/**
 * Thrown when a plugin is set up in a way that it can not work with.
 */
public class PluginFatalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public PluginFatalException(final String message) {
        // Unchecked, so plugin constructors can throw it undeclared, for example for a blank
        // certificate key.
        super(message);
    }
}
