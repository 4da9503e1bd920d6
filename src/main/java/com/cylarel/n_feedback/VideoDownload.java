package com.cylarel.n_feedback;

/**
 * The app's remote settings with their defaults. No server serves them here, so the defaults
 * stand: the full app with ads on, no update prompt and tube engine "1". N_App.setFreeMusic
 * replaces the whole object.
 */
public class VideoDownload {
    private String vipID = "";
    private int versionJMD = 10004;
    private boolean showUpdate = false;
    private int feedbackProbability = 5;
    private boolean showAD = true;
    private String adSelect2 = "2";
    private int popupProbability = 3;
    private boolean tubeDownload = true;
    private String tubeEngine = "1";

    public String getVipID() {
        return vipID;
    }

    public int getVersionJMD() {
        return versionJMD;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public int getFeedbackProbability() {
        return feedbackProbability;
    }

    public boolean isShowAD() {
        return showAD;
    }

    public String getAdSelect2() {
        return adSelect2;
    }

    public int getPopupProbability() {
        return popupProbability;
    }

    public boolean isTubeDownload() {
        return tubeDownload;
    }

    public String getTubeEngine() {
        return tubeEngine;
    }
}
