/*
 * Holds the push core's switches as public fields of one shared instance. Each setter returns the
 * instance, so calls chain, as in instance().setOptEnableTemplate(true).setOptEnableOutline(true).
 */
package com.yy.pushsvc.core;

import com.yy.pushsvc.core.config.ReportThirdTokenOption;

/** The options of the push core, set by the app before init. */
public class OptionConfig {
    private static final OptionConfig INSTANCE = new OptionConfig();

    /**
     * Every switch starts off. YYPush.init reads the template and outline switches once, so they
     * must be set before init.
     */
    public boolean optTestModle = false;
    public boolean optInnerOnShow = false;
    public boolean optEnableTemplate = false;
    public boolean optEnableOutline = false;
    public boolean optEnableExtReport = false;
    /**
     * Starts as a default option object (24-hour interval, optimize off) rather than null.
     */
    public ReportThirdTokenOption reportThirdTokenOption = new ReportThirdTokenOption();

    public static OptionConfig instance() {
        return INSTANCE;
    }

    public OptionConfig setOptTestModle(boolean on) {
        optTestModle = on;
        return this;
    }

    public OptionConfig setOptInnerOnShow(boolean on) {
        optInnerOnShow = on;
        return this;
    }

    public OptionConfig setOptEnableTemplate(boolean on) {
        optEnableTemplate = on;
        return this;
    }

    public OptionConfig setOptEnableOutline(boolean on) {
        optEnableOutline = on;
        return this;
    }

    public OptionConfig setOptEnableExtReport(boolean on) {
        optEnableExtReport = on;
        return this;
    }

    public OptionConfig setReportThirdTokenOption(ReportThirdTokenOption option) {
        reportThirdTokenOption = option;
        return this;
    }
}
