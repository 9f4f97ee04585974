package com.zalrolin.sonar.licenser;

import com.zalrolin.sonar.plugins.common.DisableablePostjob;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public abstract class LicensedPostjob extends DisableablePostjob {

    public LicensedPostjob(Settings settings) {
        super(settings);
    }

    /**
     * Runs the post job only if the license is valid.
     */
    public void executeOnIfEnabled(Project project, SensorContext context) {
        // The license is checked on every run, with no cached result.
        if (LicensedPlugin.checkIfLicenseOkAndWriteMsgIfNot(getSettings(), getClass())){
            executeOnIfLicenseOk(project, context);
        }
    }

    /**
     * Post job work, called only when the license is valid.
     */
    protected abstract void executeOnIfLicenseOk(Project project, SensorContext context) ;

}
