/*
 * Exposes license information for the current plugin as a Sonar web service controller whose path
 * is built from the plugin key. The controller has eight internal actions, and each one answers
 * with a small JSON object. The constructor, which Sonar runs with the server settings, copies the
 * settings and values from PluginContext into static fields. define then registers the actions,
 * and every handler reads those fields on each request. Each handler reads the certificate string
 * from settings again and passes it to LicenseChecker or LicensedPlugin helpers.
 * getHtmlLicenseInfo combines the status and remaining-day counts into an HTML snippet with a
 * register link.
 */
package com.zalrolin.sonar.licenser;

import com.zalrolin.licenser.checker.LicenseChecker;
import com.zalrolin.sonar.plugins.common.ctx.PluginContext;

import org.sonar.api.config.Settings;
import org.sonar.api.server.ws.Request;
import org.sonar.api.server.ws.RequestHandler;
import org.sonar.api.server.ws.Response;
import org.sonar.api.server.ws.WebService;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Creates a service at api/{pluginKey}License
 */
public class LicenseWS implements WebService {

    private static final Logger LOGGER = Loggers.get(LicenseWS.class);

    /**
     * These fields are static, so all handlers see whatever the most recent constructor stored,
     * and define and the handlers depend on a constructor having run first.
     */
    private static Settings settings;
    private static String serverID;
    private static String pluginKey;
    private static String pluginArtifactId;
    private static String pluginVersion;
    
    /**
     * Constructor used by Sonar to init the WebService
     *
     * @param settings the server settings
     */
    public LicenseWS(final Settings settings) {
        // Must be stored before the next line, because getLicenseStr reads the certificate through
        // this static field.
        LicenseWS.settings = settings;
        LOGGER.debug("licenseCertStr: " + getLicenseStr());  
        // The artifact id and version end up in the query string of the register link that
        // getHtmlLicenseInfo builds.
        pluginArtifactId = PluginContext.get().getPomArtifactId();
        LOGGER.debug("pluginArtifactId: " + pluginArtifactId );          
        pluginVersion = PluginContext.get().getPluginVersion();
        LOGGER.debug("pluginVersion: " + pluginVersion );          
        // The status check uses this value: a valid non-evaluation license whose required server
        // id differs from it is downgraded to INVALID_LICENSE.
        serverID = settings.getString("sonar.server_id");
        LOGGER.debug("serverID: " + serverID );          
        pluginKey = PluginContext.get().getPluginKey();
        LOGGER.debug("pluginKey: " + pluginKey);
    }

    /**
     * Looks the certificate up under the property key that the LicensedPlugin constructor
     * registered, and throws PluginFatalException if no key was registered. Handlers call it on
     * each request instead of caching the value.
     */
    private String getLicenseStr() {
        return LicensedPlugin.getLicenseCertFromConfig(settings);
    }

    @Override
    public void define(final Context context) {
        // For a plugin key of foo the path is api/fooLicense, and each action sits below it, e.g.
        // api/fooLicense/getLicenseStatus.
        LOGGER.info("Creating service: api/" + pluginKey + "License");
        
        final NewController controller
                = context.createController("api/" + pluginKey + "License");
        controller.setDescription("Licenser Web Service. Manage information of the license for " + pluginKey);
        controller.setSince("6.0");

        // All actions must be added before controller.done() closes the controller definition.
        addGetUseRemainingDays(controller);
        addGetSupportRemainingDays(controller);
        addGetLicenseStatusAndWriteMsgIfNotValid(controller);
        addGetHtmlEvalWaterMark(controller);
        addGetDownloadKey(controller);
        addGetLicenseStatus(controller);
        addGetHtmlLicenseInfo(controller);
        addAllLicenseInfo(controller);
        controller.done();
        
        LOGGER.info("Service created: api/" + pluginKey + "License");
    }

    /**
     * The property names match the seven single-value actions, so one call returns what those
     * actions return separately.
     */
    private void addAllLicenseInfo(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/allLicenseInfo");
        final NewAction action = controller.createAction("allLicenseInfo");
        action.setDescription("Return all information about the license key.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {                

                // Each property recomputes its value, so the certificate is read several times.
                // The status check, which may log at debug level, runs twice: directly and inside
                // getHtmlLicenseInfo.
                response.newJsonWriter().beginObject()
                        .prop("getUseRemainingDays", LicenseChecker.getUseRemainingDays(getLicenseStr()))
                        .prop("getSupportRemainingDays", LicenseChecker.getSupportRemainingDays(getLicenseStr()))
                        .prop("getLicenseStatusAndWriteMsgIfNotValid", LicensedPlugin.getLicenseStatusAndWriteMsgIfNotValid(getLicenseStr(), serverID).toString())
                        .prop("getHtmlEvalWaterMark", LicensedPlugin.getHtmlEvalWaterMark(getLicenseStr()))
                        .prop("getDownloadKey", LicenseChecker.getDownloadKey())
                        .prop("getLicenseStatus", LicenseChecker.getLicenseStatus(getLicenseStr()).toString())
                        .prop("getHtmlLicenseInfo", getHtmlLicenseInfo())
                .endObject().close();

            }            
        });
    }

    /**
     * The count is passed through unchanged, and getHtmlLicenseInfo reads a negative value as use
     * with no time limit.
     */
    private void addGetUseRemainingDays(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getUseRemainingDays");
        final NewAction action = controller.createAction("getUseRemainingDays");
        action.setDescription("Return the maximum number of days remaining until expiration of the evaluation period of use.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {    
                    response.newJsonWriter().beginObject()
                            .prop("getUseRemainingDays", LicenseChecker.getUseRemainingDays(getLicenseStr()))
                    .endObject().close();
               }
        });
    }

    private void addGetSupportRemainingDays(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getSupportRemainingDays");
        final NewAction action = controller.createAction("getSupportRemainingDays");
        action.setDescription("Return the maximum number of days remaining until expiration of the support period.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject()
                        .prop("getSupportRemainingDays", LicenseChecker.getSupportRemainingDays(getLicenseStr()))
                .endObject().close();
            }
        });
    }    

    /**
     * The status is written through toString() with underscores kept, unlike the spaced form in
     * getHtmlLicenseInfo, and the server id rule is applied.
     */
    private void addGetLicenseStatusAndWriteMsgIfNotValid(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getLicenseStatusAndWriteMsgIfNotValid");
        final NewAction action = controller.createAction("getLicenseStatusAndWriteMsgIfNotValid");
        action.setDescription("Get license status checking if license is valid and writting an advice in the log if not.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject()
                        .prop("getLicenseStatusAndWriteMsgIfNotValid", LicensedPlugin.getLicenseStatusAndWriteMsgIfNotValid(getLicenseStr(), serverID).toString())
                .endObject().close();
            }
        });
    }    
    /**
     * No template is passed, so the default evaluation text with the remaining use days is wrapped
     * in the shared watermark HTML.
     */
    private void addGetHtmlEvalWaterMark(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getHtmlEvalWaterMark");
        final NewAction action = controller.createAction("getHtmlEvalWaterMark");
        action.setDescription("Gets the html to draw an html watermark into your widget. You can append this html " +
        		"to your widget in order to show this water mark.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject()
                        .prop("getHtmlEvalWaterMark", LicensedPlugin.getHtmlEvalWaterMark(getLicenseStr()))
                .endObject().close();
            }
        });
    }

    /**
     * The key comes from the download information alone, and the certificate plays no part.
     */
    private void addGetDownloadKey(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getDownloadKey");
        final NewAction action = controller.createAction("getDownloadKey");
        action.setDescription("Returns the download key that identifies the download. This value "
                + "must be indicated when ordering a new license to keep track it.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject().prop("getDownloadKey", LicenseChecker.getDownloadKey()).endObject().close();
            }
        });
    }

    /**
     * Reports the raw checker status without the server id check, so for a license bound to
     * another server this action and getLicenseStatusAndWriteMsgIfNotValid can disagree.
     */
    private void addGetLicenseStatus(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getLicenseStatus");
        final NewAction action = controller.createAction("getLicenseStatus");
        action.setDescription("Gets the license status collating the license certificate indicated the download "
        		+ "information stored in the artifact.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject().prop("getLicenseStatus", LicenseChecker.getLicenseStatus(getLicenseStr()).toString()).endObject().close();
            }
        });
    }
    /**
     * This is the action that the AJAX_INJECT_LICENSE_INFO script calls to fill a page element.
     */
    private void addGetHtmlLicenseInfo(final NewController controller) {
        LOGGER.debug("Creating action /api/" + pluginKey + "License/getHtmlLicenseInfo");
        final NewAction action = controller.createAction("getHtmlLicenseInfo");
        action.setDescription("Gets the license status, the support remaining days and a link to download a new license or buy the plugin.");
        action.setSince("6.0");
        action.setInternal(true);
        action.setHandler(new RequestHandler() {

            public void handle(final Request request, final Response response) {
                response.newJsonWriter().beginObject().prop("getHtmlLicenseInfo", getHtmlLicenseInfo()).endObject().close();
            }
        });
    }
    private String getHtmlLicenseInfo(){
        // Underscores become spaces for display, e.g. INVALID_LICENSE becomes INVALID LICENSE. The
        // names that LicensedPluginShared accepts contain no underscore, so the validity test
        // below still matches them.
        String status = LicensedPlugin.getLicenseStatusAndWriteMsgIfNotValid(getLicenseStr(), serverID).toString().replace("_", " ");
        String statusSpan;
        String message;
        // Stays empty when use and support end together, which leaves the anchor with no visible
        // text.
        String linkText = "";
        String link = "<a href=\"http://www.licensing.example/register/license_request_en.html?productKey=" 
                + pluginArtifactId + "&productVersion=" + pluginVersion + "\" target=\"_blank\">";
        if (LicensedPluginShared.isValidStatus(status)){
            long useRemainingDays = LicenseChecker.getUseRemainingDays(getLicenseStr());
            long supportRemainingDays = LicenseChecker.getSupportRemainingDays(getLicenseStr());
            statusSpan = status == "EVALUATION" ? "class=\"yellowHighlight\"" : "style=\"color:green\"";
            // E.g. use 30 and support 30 give one sentence about using the plugin and getting
            // support for 30 days.
            if (useRemainingDays == supportRemainingDays && useRemainingDays >= 0){
                message = "You will be able to use the plugin and get product support for " + useRemainingDays + " days. ";
            } else {
                // E.g. use 10 and support 5 give use for 10 days, then "and", then support for 5
                // days. Use -1 and support 0 give no time limit, then "but", then support not
                // provided or expired. Either way the renew link text is shown.
                message = useRemainingDays >= 0 ? "You will be able to use the plugin for " + useRemainingDays + " days" 
                                                      : "You will be able to use the plugin with no time limit";
                message += useRemainingDays >= 0 && supportRemainingDays > 0 ? " and " : " but ";
                message += supportRemainingDays > 0 ? " get product support for " + supportRemainingDays + " days. " 
                                                         : " product support is not provided or has expired. ";
                linkText = "Click here to renew the license";
            }
        } else {
            // Any status outside the three valid names gets dark red text and a request link.
            statusSpan = "style=\"color:#880000\"";
            message = "You need a valid license certificate to use the plugin. ";
            linkText = "Click here to request one"; 
        }        
        // E.g. an invalid status gives a red INVALID LICENSE span, the request sentence, and an
        // anchor wrapping "Click here to request one".
        return "<span " + statusSpan + ">" + status + "</span>. " + message + link + linkText + "</a>";
    }

}
