/*
 * Subclasses VideoDownload so a test can hand the app settings it controls. Each field starts from
 * the inherited getter's value, and each override returns its field, so assigning a field after
 * construction changes what that getter returns.
 */
package com.cylarel;

import com.cylarel.n_feedback.VideoDownload;

/**
 * Remote settings as a server could send them: the defaults, with the ones a test sets.
 */
public class RemoteSettings extends VideoDownload {
    /**
     * These initialisers call super explicitly because the overriding getter would return this
     * same field while it is still null or zero.
     */
    public String vipID = super.getVipID();
    public int versionJMD = super.getVersionJMD();
    public boolean showUpdate = super.isShowUpdate();
    public int feedbackProbability = super.getFeedbackProbability();
    public boolean showAD = super.isShowAD();
    public String adSelect2 = super.getAdSelect2();
    public int popupProbability = super.getPopupProbability();
    public String tubeEngine = super.getTubeEngine();

    @Override
    public String getVipID() {
        return vipID;
    }

    @Override
    public int getVersionJMD() {
        return versionJMD;
    }

    @Override
    public boolean isShowUpdate() {
        return showUpdate;
    }

    @Override
    public int getFeedbackProbability() {
        return feedbackProbability;
    }

    @Override
    public boolean isShowAD() {
        return showAD;
    }

    @Override
    public String getAdSelect2() {
        return adSelect2;
    }

    @Override
    public int getPopupProbability() {
        return popupProbability;
    }

    @Override
    public String getTubeEngine() {
        return tubeEngine;
    }
}
