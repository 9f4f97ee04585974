package com.zalrolin.sonar.example;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.List;

import org.sonar.api.batch.PostJob;
import org.sonar.api.batch.Sensor;
import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.config.Settings;
import org.sonar.api.resources.Project;
import org.sonar.api.server.ws.Response;
import org.sonar.api.server.ws.WebService;
import org.sonar.api.server.ws.internal.SimpleGetRequest;
import org.sonar.api.utils.text.JsonWriter;
import org.sonar.api.web.RubyRailsWidget;

/**
 * Does SonarQube's part for ExamplePlugin, as no SonarQube server runs here, and no more: creates the plugin,
 * builds the Settings from key=value arguments, creates each extension with them as SonarQube's container would,
 * and calls each one's entry point. The licensed work reads no analysis context, so none is handed in.
 */
public final class ExampleHost {

    private ExampleHost() {
    }

    /**
     * @param args settings, each as key=value
     * @throws Exception when an extension can not be created or a handler fails
     */
    public static void main(final String[] args) throws Exception {
        // The list holds classes, not instances; as LicensedPluginTest shows, LicenseWS comes
        // after the plugin's own extensions. The plugin is created before any extension, as the
        // tests also do.
        final List<?> extensions = new ExamplePlugin().getExtensions();
        System.out.println("Extensions: " + extensions);
        final Settings settings = new Settings();
        for (final String arg : args) {
            // Only the first '=' splits, so a=b=c sets a to b=c. An argument without '=' makes eq
            // -1, and substring then throws.
            final int eq = arg.indexOf('=');
            settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
        }
        final Project project = new Project("example-project");
        for (final Object extensionClass : extensions) {
            // Every extension class needs a public constructor taking only Settings, or
            // getConstructor throws NoSuchMethodException.
            final Object extension = ((Class<?>) extensionClass).getConstructor(Settings.class).newInstance(settings);
            System.out.println("== " + extension.getClass().getSimpleName());
            // A class that matches several types is called only through the first branch that
            // matches; one that matches none is created and left alone.
            if (extension instanceof Sensor) {
                ((Sensor) extension).analyse(project, null);
            } else if (extension instanceof PostJob) {
                ((PostJob) extension).executeOn(project, null);
            } else if (extension instanceof MeasureComputer) {
                ((MeasureComputer) extension).compute(null);
            } else if (extension instanceof RubyRailsWidget) {
                System.out.println(((RubyRailsWidget) extension).getTemplate());
            } else if (extension instanceof WebService) {
                callEveryAction((WebService) extension);
            }
        }
    }

    private static void callEveryAction(final WebService service) throws Exception {
        final WebService.Context context = new WebService.Context();
        service.define(context);
        for (final WebService.Controller controller : context.controllers()) {
            for (final WebService.Action action : controller.actions()) {
                final StringWriter json = new StringWriter();
                action.handler().handle(new SimpleGetRequest(), jsonResponse(json));
                System.out.println(action.path() + " " + json);
            }
        }
    }

    /**
     * Only newJsonWriter() is answered; a handler that calls any other Response method fails with
     * UnsupportedOperationException.
     */
    private static Response jsonResponse(final StringWriter json) {
        return (Response) Proxy.newProxyInstance(Response.class.getClassLoader(), new Class<?>[] {Response.class},
            (proxy, method, args) -> {
                if (!"newJsonWriter".equals(method.getName())) {
                    throw new UnsupportedOperationException(method.getName());
                }
                return JsonWriter.of(json);
            });
    }
}
