/*
 * Stand-in for the Trustlook cloud-scan SDK's AppInfo (the SDK is not served by any registry
 * here): one scanned app or file with its hash and the verdict of the scan (score 0 = safe,
 * 6 and up = risky, 8 and up = malware).
 */
package com.trustlook.sdk.data;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private String apkPath;
    private String appName;
    private String md5;
    private int score;
    private String virusNameInCloud;
    private String summary;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getVirusNameInCloud() {
        return virusNameInCloud;
    }

    public void setVirusNameInCloud(String virusNameInCloud) {
        this.virusNameInCloud = virusNameInCloud;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
