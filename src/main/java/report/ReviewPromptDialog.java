package report;

import android.app.Activity;

import ads.report.AdRequest2;

/**
 * Builder of a load request (AdRequest2) for one placement.
 */
public class ReviewPromptDialog {
    private int loadScene;
    private int funcId;
    private int funcSource;
    private String placeId;
    private Activity activity;

    public ReviewPromptDialog() {
    }

    /** Load scene of the request. */
    public ReviewPromptDialog weight(int loadScene) {
        this.loadScene = loadScene;
        return this;
    }

    /** Function id of the asking screen. */
    public ReviewPromptDialog slot(int funcId) {
        this.funcId = funcId;
        return this;
    }

    /** Where that function was opened from. */
    public ReviewPromptDialog tag(int funcSource) {
        this.funcSource = funcSource;
        return this;
    }

    /** The placement key, e.g. "s_adid_native". */
    public ReviewPromptDialog adUnit(String placeId) {
        this.placeId = placeId;
        return this;
    }

    public ReviewPromptDialog activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdRequest2 build() {
        return new AdRequest2(placeId, loadScene, funcId, funcSource, activity);
    }
}
