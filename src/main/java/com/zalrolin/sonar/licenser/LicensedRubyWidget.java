/*
 * Base for widgets that shows the template only for a valid license and adds an evaluation
 * watermark for evaluation licenses. For any other status it serves the shared invalid-license
 * HTML.
 */
package com.zalrolin.sonar.licenser;

import com.zalrolin.licenser.common.data.LicenseStatus;
import com.zalrolin.sonar.plugins.common.DisableableRubyWidget;

import org.apache.commons.lang.StringUtils;
import org.sonar.api.config.Settings;

public abstract class LicensedRubyWidget extends DisableableRubyWidget {

    private final Settings settings;
    
    public LicensedRubyWidget(final Settings settings) {
        super();
        this.settings = settings;
    }
	    
    /**
     * Appends an absolutely positioned div holding the watermark after the template, at its bottom
     * right corner.
     */
    protected String getTemplateWidthHtmlEvalWaterMark(String originalTpl, String waterMarkHtml){
        StringBuilder sb = new StringBuilder(originalTpl);
        
        sb.append("<div style=\"text-align:right; position:absolute; bottom:4px; right:4px; z-index:1000;\">");
        sb.append(waterMarkHtml);
        sb.append("</div>");
        
        return sb.toString();
    }
    
    public final String getTemplateIfEnabled() {
        final LicenseStatus status = LicensedPlugin.getLicenseStatusAndWriteMsgIfNotValid(settings, getClass());
        String tpl = StringUtils.EMPTY;
        if (LicensedPlugin.isValidStatus(status)){
            tpl = getContentFromTemplatePath();
            // A blank template is returned without a watermark.
            if (StringUtils.isNotBlank(tpl) && status == LicenseStatus.EVALUATION){
                tpl = getTemplateWidthHtmlEvalWaterMark(tpl, LicensedPlugin.getHtmlEvalWaterMark(settings));
            }
        } else {
            // Fills in the register link text, while the rest of the block stays fixed.
            tpl = LicensedPluginShared.INVALID_LICENSE_TPL.replaceAll(":linktext", "Click here to request one");
        }
        return tpl;
    }
    
}
