package com.zalrolin.sonar.example;

import com.zalrolin.sonar.licenser.LicensedMeasureComputer;
import com.zalrolin.sonar.licenser.LicensedPlugin;
import com.zalrolin.sonar.licenser.LicensedPostjob;
import com.zalrolin.sonar.licenser.LicensedRubyWidget;
import com.zalrolin.sonar.licenser.LicensedSensor;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * An example licensed plugin: each of its extensions logs one line when its licensed work runs.
 */
public class ExamplePlugin extends LicensedPlugin {

    /**
     * One logger for the plugin and all of its nested extensions.
     */
    private static final Logger LOGGER = Loggers.get(ExamplePlugin.class);

    /**
     * Plugin key "example", licence certificate in the setting "example.license_cert".
     */
    public ExamplePlugin() {
        // The key also names the switch example.disabled, as test.disabled skips the licence check
        // for TestPlugin's extensions.
        super("example", "example.license_cert");
    }

    @Override
    public List getLicensedPluginExtensions() {
        // These are classes, not instances, and each has a public constructor taking Settings,
        // which ExampleHost calls. LicenseWS is not listed here; the extensions list gets it from
        // LicensedPlugin.
        return Arrays.asList(ExampleSensor.class, ExamplePostjob.class, ExampleMeasureComputer.class,
            ExampleWidget.class);
    }

    /** A sensor whose licensed work logs one line. */
    public static class ExampleSensor extends LicensedSensor {

        /** @param settings the settings that Sonar hands in */
        public ExampleSensor(final Settings settings) {
            super(settings);
        }

        @Override
        public boolean shouldExecuteOnProject(final Project project) {
            return true;
        }

        @Override
        protected void analyseIfLicenseOk(final Project project, final SensorContext context) {
            // ExampleHost passes a null context, so the licensed work must not touch it.
            LOGGER.info("ExampleSensor: licensed analysis of " + project.getKey());
        }
    }

    /** A post job whose licensed work logs one line. */
    public static class ExamplePostjob extends LicensedPostjob {

        /** @param settings the settings that Sonar hands in */
        public ExamplePostjob(final Settings settings) {
            super(settings);
        }

        @Override
        protected void executeOnIfLicenseOk(final Project project, final SensorContext context) {
            LOGGER.info("ExamplePostjob: licensed post job on " + project.getKey());
        }
    }

    /** A measure computer whose licensed work logs one line. */
    public static class ExampleMeasureComputer extends LicensedMeasureComputer {

        /** @param settings the settings that Sonar hands in */
        public ExampleMeasureComputer(final Settings settings) {
            super(settings);
        }

        @Override
        public MeasureComputerDefinition define(final MeasureComputerDefinitionContext defContext) {
            // The one output metric is example_metric; computeIfLicenseOk() only logs and adds no
            // measure.
            return defContext.newDefinitionBuilder().setOutputMetrics("example_metric").build();
        }

        @Override
        protected void computeIfLicenseOk(final MeasureComputerContext context) {
            // context is null when this runs from ExampleHost.
            LOGGER.info("ExampleMeasureComputer: licensed computing");
        }
    }

    /** A widget whose template is the resource example_widget.html.erb. */
    public static class ExampleWidget extends LicensedRubyWidget {

        /** @param settings the settings that Sonar hands in */
        public ExampleWidget(final Settings settings) {
            super(settings);
        }

        @Override
        public String getId() {
            return "example";
        }

        @Override
        public String getTitle() {
            return "Example";
        }

        @Override
        protected String getTemplatePath() {
            // The leading slash makes this a path from the classpath root.
            return "/example_widget.html.erb";
        }
    }
}
