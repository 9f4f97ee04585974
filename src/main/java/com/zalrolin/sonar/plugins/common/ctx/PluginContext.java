package com.zalrolin.sonar.plugins.common.ctx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Holds what the classes of one plugin share: the properties that the plugin sets, its plugin key, and its
 * artifact id and version, read from the classpath resource plugin-context.properties that the plugin ships.
 *
 * SonarQube loads each plugin, with this library inside it, in a class loader of its own, so there is one
 * context per plugin.
 */
public final class PluginContext {

    /** Context property under which DisableablePlugin keeps the plugin key. */
    public static final String CTXKEY_PLUGIN_KEY = "PluginContext.pluginKey";

    private static final Logger LOGGER = Loggers.get(PluginContext.class);
    private static final String RESOURCE = "/plugin-context.properties";
    /**
     * Built once at class initialisation, so the resource is read once. A missing or unreadable
     * resource only logs a warning, and the plugin still loads with a null artifact id and
     * version.
     */
    private static final PluginContext INSTANCE = new PluginContext();

    /**
     * Synchronized so that extensions on several threads can set and read properties at the same
     * time.
     */
    private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Properties pluginInfo = new Properties();

    private PluginContext() {
        // The leading slash looks the name up from the classpath root, not from this class's
        // package.
        try (InputStream in = PluginContext.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                LOGGER.warn("Resource " + RESOURCE + " not found: the plugin's artifact id and version are unknown");
            } else {
                pluginInfo.load(in);
            }
        } catch (IOException e) {
            LOGGER.warn("Can not read " + RESOURCE, e);
        }
    }

    /**
     * @return the context of this plugin
     */
    public static PluginContext get() {
        return INSTANCE;
    }

    /**
     * @param key the property key
     * @return the value set under the key, or null
     */
    public Object getProperty(final String key) {
        return properties.get(key);
    }

    /**
     * @param key the property key
     * @param value the value to keep under the key
     */
    public void setProperty(final String key, final Object value) {
        properties.put(key, value);
    }

    /**
     * @return the plugin key that the plugin's constructor received
     */
    public String getPluginKey() {
        // Null until a DisableablePlugin constructor has run in this class loader.
        return (String) getProperty(CTXKEY_PLUGIN_KEY);
    }

    /**
     * @return the plugin's Maven artifact id, from plugin-context.properties
     */
    public String getPomArtifactId() {
        // Null when the resource or the entry is missing; the same holds for getPluginVersion().
        return pluginInfo.getProperty("pomArtifactId");
    }

    /**
     * @return the plugin's version, from plugin-context.properties
     */
    public String getPluginVersion() {
        return pluginInfo.getProperty("pluginVersion");
    }
}
