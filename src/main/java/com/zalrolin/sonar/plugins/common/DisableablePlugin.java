package com.zalrolin.sonar.plugins.common;

import com.zalrolin.sonar.plugins.common.ctx.PluginContext;

import java.util.List;

import org.sonar.api.SonarPlugin;
import org.sonar.api.config.Settings;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * A plugin whose extensions do nothing while the setting {pluginKey}.disabled is true.
 *
 * Plugin developers extend this class and implement getDisableablePluginExtensions() instead of getExtensions().
 */
public abstract class DisableablePlugin extends SonarPlugin {

    private static final Logger LOGGER = Loggers.get(DisableablePlugin.class);

    /**
     * @param pluginKey the plugin key, kept in the PluginContext
     */
    public DisableablePlugin(final String pluginKey) {
        super();
        // isDisabled() reads the key from here, so no extension can see it before a plugin is
        // constructed; a later plugin in the same class loader replaces it.
        PluginContext.get().setProperty(PluginContext.CTXKEY_PLUGIN_KEY, pluginKey);
    }

    /**
     * @param settings the settings to read {pluginKey}.disabled from
     * @return whether the plugin is disabled
     */
    public static boolean isDisabled(final Settings settings) {
        final String key = PluginContext.get().getPluginKey() + ".disabled";
        // An unset setting reads as false, so a plugin is enabled by default; for example, key
        // "example" reads example.disabled.
        final boolean disabled = settings.getBoolean(key);
        if (disabled) {
            LOGGER.debug("Plugin disabled by the setting '{}'", key);
        }
        return disabled;
    }

    /**
     * Sonar calls getExtensions() to know what extensions the plugin adds.
     *
     * @return the list returned by getDisableablePluginExtensions()
     */
    @Override
    public List getExtensions() {
        return getDisableablePluginExtensions();
    }

    /**
     * @return The list of extensions for this plugin
     */
    public abstract List getDisableablePluginExtensions();
}
