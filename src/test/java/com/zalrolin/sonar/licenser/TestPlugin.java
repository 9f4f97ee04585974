/*
 * Gives the tests a LicensedPlugin with key test and certificate setting test.license_cert, and
 * one subclass for each licensed extension type. The licensed-work method of the sensor, post job
 * and computer only increments the shared counter licensedWorkRuns, so a test that reads 0 proves
 * the work never ran.
 */
package com.zalrolin.sonar.licenser;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;

/**
 * A small licensed plugin of the tests' own; its extensions count the runs of their licensed work.
 */
public class TestPlugin extends LicensedPlugin {

    /**
     * Tests build the setting test.disabled from it and put it in place of the script's key
     * placeholder.
     */
    static final String KEY = "test";
    static final String LICENSE_CERT_PROP_KEY = "test.license_cert";
    /**
     * Static and unsynchronized, shared by every extension instance and every test;
     * LicensedExtensionsTest zeroes it before each test.
     */
    static int licensedWorkRuns;

    public TestPlugin() {
        super(KEY, LICENSE_CERT_PROP_KEY);
    }

    @Override
    public List getLicensedPluginExtensions() {
        // Only the licensed extensions; LicensedPluginTest expects getExtensions() to add
        // LicenseWS after them.
        return Arrays.asList(Sensor.class, Postjob.class, Computer.class, Widget.class);
    }

    public static class Sensor extends LicensedSensor {
        public Sensor(final Settings settings) {
            super(settings);
        }

        public boolean shouldExecuteOnProject(final Project project) {
            // Accepts any project.
            return true;
        }

        protected void analyseIfLicenseOk(final Project project, final SensorContext context) {
            licensedWorkRuns++;
        }
    }

    public static class Postjob extends LicensedPostjob {
        public Postjob(final Settings settings) {
            super(settings);
        }

        protected void executeOnIfLicenseOk(final Project project, final SensorContext context) {
            licensedWorkRuns++;
        }
    }

    public static class Computer extends LicensedMeasureComputer {
        public Computer(final Settings settings) {
            super(settings);
        }

        public MeasureComputerDefinition define(final MeasureComputerDefinitionContext defContext) {
            // The tests call compute() directly and never ask for a definition.
            return null;
        }

        protected void computeIfLicenseOk(final MeasureComputerContext context) {
            licensedWorkRuns++;
        }
    }

    public static class Widget extends LicensedRubyWidget {
        public Widget(final Settings settings) {
            super(settings);
        }

        public String getId() {
            return "test";
        }

        public String getTitle() {
            return "Test";
        }

        protected String getTemplatePath() {
            // With the certificate ABC, the tests expect the error page, not this resource's
            // content.
            return "/test_widget.html.erb";
        }
    }
}
