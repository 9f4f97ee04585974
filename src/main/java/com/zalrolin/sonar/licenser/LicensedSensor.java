package com.zalrolin.sonar.licenser;

import com.zalrolin.sonar.plugins.common.DisableableSensor;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

public abstract class LicensedSensor extends DisableableSensor {

    public LicensedSensor(Settings settings) {
        super(settings);
    }
    
    /**
     * Runs the analysis only if the license is valid.
     */
    public final void analyseIfEnabled(Project project, SensorContext context) {
        // The license is checked on every call. This method is final, so subclasses cannot skip
        // the check.
        if (LicensedPlugin.checkIfLicenseOkAndWriteMsgIfNot(getSettings(), getClass())){
            analyseIfLicenseOk(project, context);
        }
    }

    /**
     * Analysis work, called only when the license is valid.
     */
    protected abstract void analyseIfLicenseOk(Project project, SensorContext context);


}
