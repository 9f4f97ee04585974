/*
 * Base plugin class that stores the license certificate property key in the shared PluginContext
 * and provides static helpers that licensed extensions and LicenseWS use to check the license. A
 * check reads the certificate from settings under that key and asks LicenseChecker for the status.
 * For a valid non-evaluation status, the check may downgrade it to INVALID_LICENSE when a required
 * server id does not match. Invalid outcomes are logged at debug level under the caller's class.
 * The extension list given to Sonar is the subclass's list plus LicenseWS.
 */
package com.zalrolin.sonar.licenser;

import com.zalrolin.licenser.checker.LicenseChecker;
import com.zalrolin.licenser.common.data.DownloadInfo;
import com.zalrolin.licenser.common.data.LicenseStatus;
import com.zalrolin.sonar.plugins.common.DisableablePlugin;
import com.zalrolin.sonar.plugins.common.ctx.PluginContext;
import com.zalrolin.sonar.plugins.common.exception.PluginFatalException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.sonar.api.config.Settings;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * This abstract class extends DisableablePlugin to add to Sonar the disableable plugins some funcionality used to 
 * check the license status.
 * 
 * Plugin developers can extends this class and implement the abstract method getLicensedPluginExtensions() instead of the getDisableablePluginExtensions().
 */
public abstract class LicensedPlugin extends DisableablePlugin {

    public static final String CTXKEY_LICENSE_CERT_PROP_KEY = "LicensedPlugin.licenseCertPropKey";
    
    /**
     * JavaScript expression that takes a plugin key and an element id, requests the
     * getHtmlLicenseInfo action, and writes that property of the reply into the element's
     * innerHTML.
     */
    public static final String AJAX_INJECT_LICENSE_INFO = "new function(pluginKey, domElId) { "
            + "\nvar msgEl = document.getElementById(domElId); "
            + "\nnew Ajax.Request('api/'+pluginKey+'License/getHtmlLicenseInfo', { "
            + "\nonSuccess: function(response) { "
            + "\nmsgEl.innerHTML =  response.responseJSON.evalJSON().getHtmlLicenseInfo; "
            + "\n} "
            + "\n}); "
            + "\n}";
    
    public LicensedPlugin(final String pluginKey, final String licenseCertPropKey) {
        super(pluginKey);        
        // Rejected early, because every static helper later looks the key up and would fail
        // without it.
        if (StringUtils.isBlank(licenseCertPropKey)){
            throw new PluginFatalException("You have to define the license cert property key when using a LicensedPlugin");
        }
        // Kept in the context rather than in a field, so static helpers and LicenseWS can find it.
        setLicenseCertPropKey(licenseCertPropKey);
    }
    
    /**
     * Throws PluginFatalException when no LicensedPlugin constructor has stored a key in the
     * current PluginContext.
     */
    public static final String getLicenseCertPropKey(){
    	String property = (String)PluginContext.get().getProperty(CTXKEY_LICENSE_CERT_PROP_KEY);
    	if (StringUtils.isBlank(property)){
    		throw new PluginFatalException("Make sure you are using a LicensedPlugin and passing a license cert property key "
    				+ "to the constructor. If you are testing, try to simulate Sonar behaviour calling \n" 
    				+ "PluginContext.get().setProperty(LicensedPlugin.CTXKEY_LICENSE_CERT_PROP_KEY, \"yourpluginkey.license_cert\")");
    	}
    	return property;    	
    }
    private static void setLicenseCertPropKey(final String licenseCertPropKey){
    	PluginContext.get().setProperty(CTXKEY_LICENSE_CERT_PROP_KEY, licenseCertPropKey);    	
    }

    protected static String getLicenseCertFromConfig(final Settings settings){
        String licenseCertStr = null;
        final String propLicenseCert = getLicenseCertPropKey();
        if (StringUtils.isNotBlank(propLicenseCert)) {
        	licenseCertStr = settings.getString(propLicenseCert);
        }
        return licenseCertStr;
    }
    
    /**
     * Only these three statuses count as valid, and any other status, INVALID_LICENSE included,
     * fails the checks.
     */
    private static final List<LicenseStatus> VALID_STATUS = Arrays.asList(LicenseStatus.EVALUATION, LicenseStatus.LICENSED, LicenseStatus.SUPPORTED);
    protected static boolean isValidStatus(LicenseStatus status){
        return VALID_STATUS.contains(status);
    }
    protected static boolean checkIfLicenseOkAndWriteMsgIfNot(final Settings settings, Class<?> clazz) {
        // Turns the full status check, server id rule included, into a boolean for sensors, post
        // jobs and measure computers.
        return isValidStatus(getLicenseStatusAndWriteMsgIfNotValid(settings, clazz));
    }
    public static LicenseStatus getLicenseStatusAndWriteMsgIfNotValid(String licenseCertStr, String serverID){
    	// Logs under LicensedPlugin's own logger, because no caller class is given.
    	return getLicenseStatusAndWriteMsgIfNotValid(licenseCertStr, serverID, LicensedPlugin.class);
    }
    protected static LicenseStatus getLicenseStatusAndWriteMsgIfNotValid(final Settings settings, Class<?> clazz){
    	// The server id comes from the sonar.server_id setting and is null when that setting is
    	// unset.
    	final String serverID = settings.getString("sonar.server_id");
    	return getLicenseStatusAndWriteMsgIfNotValid(getLicenseCertFromConfig(settings), serverID, clazz);
    }
    protected static LicenseStatus getLicenseStatusAndWriteMsgIfNotValid(String licenseCertStr, String serverID, Class<?> clazz){
        // The first status comes from the certificate alone. The server id rule below can only
        // lower a valid non-evaluation status.
        LicenseStatus status = LicenseChecker.getLicenseStatus(licenseCertStr);
        final DownloadInfo downloadInfo = LicenseChecker.getDownloadInfo();
        final String pluginVersion = downloadInfo.getProductVersion();
        // E.g. name Foo and version 1.2 give Foo 1.2 in log messages, and a blank version leaves
        // just Foo.
        final String ver = StringUtils.isBlank(pluginVersion)
            ? "" 
            : " " + pluginVersion;
        final String pluginName = downloadInfo.getProductName() + ver;
        
        Logger log = Loggers.get(clazz);
        if (LicensedPlugin.isValidStatus(status)){
            // Evaluation licenses skip the server id rule.
            if(!status.equals(LicenseStatus.EVALUATION)
                && !isServerIdOK(downloadInfo, licenseCertStr, serverID)){
                status = LicenseStatus.INVALID_LICENSE;
                log.debug("Plugin '{}': Invalid Server ID '{}'", pluginName, serverID);
            }
        } else {
            log.debug("Plugin '{}': Invalid license status '{}'", pluginName, status);
        }
        return status;
    }

    private static boolean isServerIdOK(DownloadInfo downloadInfo, String licenseCertStr, String serverID){
        boolean isServerIdOK = true;
        
        // A null flag counts as not required. When the id is required, the check fails if the
        // configured id or the certificate's id is null, or if the two differ.
        if (downloadInfo.getIsServerIdRequired()!= null && downloadInfo.getIsServerIdRequired()){
            if (serverID == null || 
                    LicenseChecker.getServerId(licenseCertStr) == null || 
                    !LicenseChecker.getServerId(licenseCertStr).equals(serverID))
            {
                isServerIdOK = false;
            }
        }
        return isServerIdOK;        
    }
    
    private final static String EVAL_WATER_MARK_TPL = "Evaluation License - {0} days remaining";
    public static String getHtmlEvalWaterMark(String licenseCertStr, String evaluationWaterMarkTpl){
        String evalText = StringUtils.isBlank(evaluationWaterMarkTpl)
            ? EVAL_WATER_MARK_TPL 
            : evaluationWaterMarkTpl;
        // MessageFormat fills {0} with the remaining use days, so 12 gives "Evaluation License -
        // 12 days remaining". The number follows the default locale, so 1234 may appear as 1,234.
        long remainingDays = LicenseChecker.getUseRemainingDays(licenseCertStr);
        // The formatted text becomes the link text, and the download key becomes the mail body of
        // the shared watermark template.
        return LicensedPluginShared.getHtmlEvalWaterMark(MessageFormat.format(evalText, remainingDays), 
            LicenseChecker.getDownloadKey());
    }
 
    public static String getHtmlEvalWaterMark(String licenseCertStr){
    	return getHtmlEvalWaterMark(licenseCertStr, null);
    }
    
    protected static String getHtmlEvalWaterMark(final Settings settings, String evaluationWaterMarkTpl) {
        String licenseCertStr = getLicenseCertFromConfig(settings);
        return getHtmlEvalWaterMark(licenseCertStr, evaluationWaterMarkTpl);
    }    
    protected static String getHtmlEvalWaterMark(final Settings settings) {
    	return getHtmlEvalWaterMark(settings,null);
    }    
    
    /**
     * LicensedSensor plugin extensions (usually Sensors) must not to be added to the list of extensions, but add
     * to the list returned by getLicensedPluginExtensions()
     * 
     * Sonar calls getDisableablePluginExtensions() to know what extensions adds to its configuration.
     *
     * @return The list of extensions for this plugin
     */
    public final List getDisableablePluginExtensions() {
        // LicenseWS is always appended, so each licensed plugin exposes its license web service
        // without listing it.
        List licensedExtensions = new ArrayList();
        licensedExtensions.addAll(getLicensedPluginExtensions());
        licensedExtensions.add(LicenseWS.class);
        return licensedExtensions;
    }
    
    /**
     * Returns the list of extensions for this plugin. For example this list
     * can contain LicensedSensors, LicensedMeasureFilters, LicensedWidgets, etc.
     *
     * @return The list of extensions for this plugin
     */
    public abstract List getLicensedPluginExtensions();
}
