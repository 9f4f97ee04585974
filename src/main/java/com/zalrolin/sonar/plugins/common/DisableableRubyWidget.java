package com.zalrolin.sonar.plugins.common;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWidget;

/**
 * A Ruby on Rails widget whose template subclasses choose with getTemplateIfEnabled().
 */
public abstract class DisableableRubyWidget extends AbstractRubyTemplate implements RubyRailsWidget {

    /**
     * @return the template that getTemplateIfEnabled() answers
     */
    @Override
    public String getTemplate() {
        return getTemplateIfEnabled();
    }

    /**
     * @return the template read from getTemplatePath()
     */
    protected String getContentFromTemplatePath() {
        // super.getTemplate() reads the file named by getTemplatePath(); calling
        // this.getTemplate() could loop back through getTemplateIfEnabled().
        return super.getTemplate();
    }

    /**
     * @return the template to show
     */
    protected abstract String getTemplateIfEnabled();
}
