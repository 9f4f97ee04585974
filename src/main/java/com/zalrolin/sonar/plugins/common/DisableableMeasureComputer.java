package com.zalrolin.sonar.plugins.common;

import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.config.Settings;

/**
 * A MeasureComputer that computes only while its plugin is enabled.
 */
public abstract class DisableableMeasureComputer implements MeasureComputer {

    private final Settings settings;

    /**
     * @param settings the settings that Sonar hands to the measure computer
     */
    public DisableableMeasureComputer(final Settings settings) {
        this.settings = settings;
    }

    /**
     * @return the settings that Sonar handed to the measure computer
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Calls computeIfEnabled() unless the plugin is disabled.
     */
    @Override
    public void compute(final MeasureComputerContext context) {
        // Read on every call, not cached, so a change to {pluginKey}.disabled in these Settings
        // counts from the next compute. The plugin must be constructed first so that the key is
        // known.
        if (!DisableablePlugin.isDisabled(settings)) {
            computeIfEnabled(context);
        }
    }

    /**
     * Measure computing, called only while the plugin is enabled.
     */
    protected abstract void computeIfEnabled(MeasureComputerContext context);
}
