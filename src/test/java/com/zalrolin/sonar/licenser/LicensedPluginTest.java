/*
 * Checks LicensedPlugin's extension list, its refusal of a blank certificate setting key, and the
 * HTML of its evaluation watermark.
 */
package com.zalrolin.sonar.licenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrolin.sonar.plugins.common.exception.PluginFatalException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LicensedPluginTest {

    @Test
    public void extensionsAreTheLicensedOnesAndLicenseWS() {
        // A list comparison, so order counts: the licensed extensions in their own order, then
        // LicenseWS last.
        assertEquals(Arrays.asList(TestPlugin.Sensor.class, TestPlugin.Postjob.class, TestPlugin.Computer.class,
            TestPlugin.Widget.class, LicenseWS.class), new TestPlugin().getExtensions());
    }

    @Test(expected = PluginFatalException.class)
    public void blankLicenseCertPropKeyIsRefused() {
        // A key of one space counts as blank, so construction alone must throw.
        new LicensedPlugin(TestPlugin.KEY, " ") {
            @Override
            public List getLicensedPluginExtensions() {
                return Collections.emptyList();
            }
        };
    }

    @Test
    public void evalWaterMarkFormatsRemainingDaysIntoItsTemplate() {
        // {0} takes the remaining days, expected to be 0 for ABC, which gives "Trial: 0 days left"
        // followed by a space before the closing tag.
        final String html = LicensedPlugin.getHtmlEvalWaterMark("ABC", "Trial: {0} days left");
        assertTrue(html, html.startsWith("<span style=\"background: #FFFBCC;"));
        assertTrue(html, html.contains("target=\"_blank\">Trial: 0 days left </a></span>"));
    }
}
