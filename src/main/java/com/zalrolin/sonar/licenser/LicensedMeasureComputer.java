/*
 * Base for measure computers that runs the subclass computation only when the plugin license is
 * valid, checking it once per instance and reusing the answer.
 */
package com.zalrolin.sonar.licenser;

import com.zalrolin.sonar.plugins.common.DisableableMeasureComputer;

import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.config.Settings;

public abstract class LicensedMeasureComputer extends DisableableMeasureComputer {
    private Boolean licenseOk = null;
    
    public LicensedMeasureComputer(Settings settings) {
        super(settings);
    }
    
    public final void computeIfEnabled(MeasureComputer.MeasureComputerContext context) {
        // The lock makes concurrent first calls share one check instead of each writing licenseOk.
        synchronized(this){
            if (licenseOk==null){
                // The license is checked only once per instance and the result is kept.
                licenseOk = LicensedPlugin.checkIfLicenseOkAndWriteMsgIfNot(getSettings(), getClass());
            }
        }
        if (licenseOk){
            computeIfLicenseOk(context);
        }
    }
    
    protected abstract void computeIfLicenseOk(MeasureComputer.MeasureComputerContext context);

}
