package com.zalrolin.sonar.plugins.common;

import org.sonar.api.batch.PostJob;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * A PostJob that runs only while its plugin is enabled.
 */
public abstract class DisableablePostjob implements PostJob {

    private final Settings settings;

    /**
     * @param settings the settings that Sonar hands to the post job
     */
    public DisableablePostjob(final Settings settings) {
        this.settings = settings;
    }

    /**
     * @return the settings that Sonar handed to the post job
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Calls executeOnIfEnabled() unless the plugin is disabled.
     */
    @Override
    public void executeOn(final Project project, final SensorContext context) {
        // Checked on each call against the Settings kept at construction. While the plugin is
        // disabled, executeOnIfEnabled() is skipped and only a debug line is logged.
        if (!DisableablePlugin.isDisabled(settings)) {
            executeOnIfEnabled(project, context);
        }
    }

    /**
     * Post job work, called only while the plugin is enabled.
     */
    protected abstract void executeOnIfEnabled(Project project, SensorContext context);
}
