/*
 * Runs each licensed extension of TestPlugin with the certificate ABC and counts licence checks in
 * the DEBUG log. The sensor, post job and measure computer are expected to log "Invalid license
 * status" and never run their licensed work, and the computer to check only on its first compute.
 * A test.disabled setting is expected to skip every check, and the widget to answer an error page
 * in place of its template.
 */
package com.zalrolin.sonar.licenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;
import org.sonar.api.utils.log.LogTester;
import org.sonar.api.utils.log.LoggerLevel;

public class LicensedExtensionsTest {

    @Rule
    public LogTester logTester = new LogTester();

    /**
     * JUnit makes a new instance for each test method, so the property that the disabled test adds
     * reaches no other test.
     */
    private final Settings settings = new Settings().setProperty(TestPlugin.LICENSE_CERT_PROP_KEY, "ABC");
    private final Project project = new Project("p");

    @Before
    public void setUp() {
        new TestPlugin();
        // The counter is static and outlives each test, so it must be zeroed here.
        TestPlugin.licensedWorkRuns = 0;
        // The licence-check lines counted below are logged at DEBUG, so a higher level would make
        // every count 0.
        logTester.setLevel(LoggerLevel.DEBUG);
    }

    private long licenseChecks() {
        // Counts matching lines, not calls; the tests compare counts with each other or with 0,
        // never with an exact number of checks.
        return logTester.logs(LoggerLevel.DEBUG).stream().filter(l -> l.contains("Invalid license status")).count();
    }

    @Test
    public void sensorChecksTheLicenseAndDoesNotAnalyse() {
        new TestPlugin.Sensor(settings).analyse(project, null);
        assertTrue(licenseChecks() > 0);
        assertEquals(0, TestPlugin.licensedWorkRuns);
    }

    @Test
    public void postjobChecksTheLicenseAndDoesNotExecute() {
        new TestPlugin.Postjob(settings).executeOn(project, null);
        assertTrue(licenseChecks() > 0);
        assertEquals(0, TestPlugin.licensedWorkRuns);
    }

    @Test
    public void measureComputerChecksTheLicenseOncePerInstanceAndDoesNotCompute() {
        final TestPlugin.Computer computer = new TestPlugin.Computer(settings);
        computer.compute(null);
        final long checks = licenseChecks();
        computer.compute(null);
        assertTrue(checks > 0);
        // An equal count after the second call means the same instance logs no second check.
        assertEquals(checks, licenseChecks());
        assertEquals(0, TestPlugin.licensedWorkRuns);
    }

    @Test
    public void disabledPluginSkipsTheLicenseCheck() {
        // With test.disabled true, none of the three extensions may log a check.
        settings.setProperty(TestPlugin.KEY + ".disabled", true);
        new TestPlugin.Sensor(settings).analyse(project, null);
        new TestPlugin.Postjob(settings).executeOn(project, null);
        new TestPlugin.Computer(settings).compute(null);
        assertEquals(0, licenseChecks());
    }

    @Test
    public void widgetAnswersTheInvalidLicenseHtml() {
        final String html = new TestPlugin.Widget(settings).getTemplate();
        assertTrue(html, html.startsWith("<h2 style=\"color: #880000; font-weight:bold\">Invalid license status</h2>"));
        assertTrue(html, html.contains("target=\"_blank\">Click here to request one </a></p>"));
    }
}
