/*
 * Builds the licence web service with the certificate setting set to ABC, registers it in a fresh
 * WebService.Context, and calls each action with an empty GET request and a Response proxy that
 * only hands out a JsonWriter over a StringWriter. The test expects eight actions, every answer a
 * JSON object whose first key starts with get, getLicenseStatus to answer INVALID_LICENSE, and the
 * page script to call this controller's getHtmlLicenseInfo action.
 */
package com.zalrolin.sonar.licenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.sonar.api.config.Settings;
import org.sonar.api.server.ws.Response;
import org.sonar.api.server.ws.WebService;
import org.sonar.api.server.ws.internal.SimpleGetRequest;
import org.sonar.api.utils.text.JsonWriter;

public class LicenseWSTest {

    private static String handle(final WebService.Action action) throws Exception {
        final StringWriter json = new StringWriter();
        // Any Response method other than newJsonWriter throws, so an action that sets a header or
        // status, or writes a stream, fails the test.
        final Response response = (Response) Proxy.newProxyInstance(Response.class.getClassLoader(),
            new Class<?>[] {Response.class}, (proxy, method, args) -> {
                if (!"newJsonWriter".equals(method.getName())) {
                    throw new UnsupportedOperationException(method.getName());
                }
                return JsonWriter.of(json);
            });
        action.handler().handle(new SimpleGetRequest(), response);
        return json.toString();
    }

    @Test
    public void defineCreatesTheServiceWhoseEightActionsAnswerJson() throws Exception {
        // The plugin is built only for its constructor's work; the instance itself is dropped.
        new TestPlugin();
        final WebService.Context context = new WebService.Context();
        new LicenseWS(new Settings().setProperty(TestPlugin.LICENSE_CERT_PROP_KEY, "ABC")).define(context);

        final WebService.Controller controller = context.controller("api/testLicense");
        assertEquals(8, controller.actions().size());
        for (final WebService.Action action : controller.actions()) {
            final String json = handle(action);
            // The message names the failing action and its answer; for example
            // {"getLicenseStatus":"INVALID_LICENSE"} starts with {"get and ends with }.
            assertTrue(action.key() + ": " + json, json.startsWith("{\"get") && json.endsWith("}"));
        }
        assertEquals("{\"getLicenseStatus\":\"INVALID_LICENSE\"}", handle(controller.action("getLicenseStatus")));
        // The script holds the placeholder '+pluginKey+'; with test put in its place, it must
        // contain the quoted URL api/testLicense/getHtmlLicenseInfo.
        assertTrue(LicensedPlugin.AJAX_INJECT_LICENSE_INFO.replace("'+pluginKey+'", TestPlugin.KEY)
            .contains("'" + controller.path() + "/getHtmlLicenseInfo'"));
    }
}
