/*
 * Static HTML pieces shared by licensed extensions: a watermark span and an invalid-license block,
 * both embedding a register link with a :linktext placeholder. The link is built once, when the
 * class is initialised, from PluginContext, so the artifact id and version must be set before
 * first use.
 */
package com.zalrolin.sonar.licenser;

import com.zalrolin.sonar.plugins.common.ctx.PluginContext;

import java.util.Arrays;
import java.util.List;

public final class LicensedPluginShared {
    
    private LicensedPluginShared() {        
    }    
    
    /**
     * Matches status names as strings, for callers such as LicenseWS that hold only the display
     * text.
     */
    private final static List<String> VALID_STATUS = Arrays.asList("EVALUATION", "LICENSED", "SUPPORTED");
    public static boolean isValidStatus(String status) {
        return VALID_STATUS.contains(status);
    }    
    private final static String REGISTER_LINK_HTML = "<a href=\"http://www.licensing.example/register/license_request_en.html?productKey=" 
            + PluginContext.get().getPomArtifactId() + "&productVersion=" + PluginContext.get().getPluginVersion() 
            + "\" target=\"_blank\">:linktext </a>";
    private final static String EVAL_WATER_MARK_TPL = "<span style=\"background: #FFFBCC; color: #262626; text-align: center\">"
    		+ REGISTER_LINK_HTML + "</span>";
    
    public static String getHtmlEvalWaterMark(String linktext, String mailbody){
    	return EVAL_WATER_MARK_TPL.replaceAll(":linktext", linktext).replaceAll(":mailbody", mailbody);
    }
    
    public final static String INVALID_LICENSE_TPL = "<h2 style=\"color: #880000; font-weight:bold\">Invalid license status</h2>" +
        "<p style=\"margin-top: 7px\">License certificate set in plugin properties is not valid or has expired.</p>" +
        "<p style=\"margin-top: 7px\">You need a valid license certificate to use the plugin. <p style=\"margin-top: 7px;\">" +        
        REGISTER_LINK_HTML + "</p>";

}
