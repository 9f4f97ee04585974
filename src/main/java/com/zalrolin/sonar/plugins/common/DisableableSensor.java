package com.zalrolin.sonar.plugins.common;

import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * A Sensor that analyses only while its plugin is enabled.
 */
public abstract class DisableableSensor implements Sensor {

    private final Settings settings;

    /**
     * @param settings the settings that Sonar hands to the sensor
     */
    public DisableableSensor(final Settings settings) {
        this.settings = settings;
    }

    /**
     * @return the settings that Sonar handed to the sensor
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Calls analyseIfEnabled() unless the plugin is disabled.
     */
    @Override
    public void analyse(final Project project, final SensorContext context) {
        // Checked on each call. shouldExecuteOnProject() is left to subclasses and does not
        // consult the switch, so a disabled sensor still gets analyse() calls that do nothing.
        if (!DisableablePlugin.isDisabled(settings)) {
            analyseIfEnabled(project, context);
        }
    }

    /**
     * Analysis work, called only while the plugin is enabled.
     */
    protected abstract void analyseIfEnabled(Project project, SensorContext context);
}
