/*
 * Holds the referrer string and its click and install-begin timestamps, in seconds, that
 * HuaweiReferrerClient passes to its callback.
 */
package referrer;

public class ReferrerInfo {

    public String installReferrer;

    public long clickTime;
    public long installBeginTime;

    public ReferrerInfo(String installReferrer, long inInstallBegin, long inClickTime) {
        this.installReferrer = installReferrer;

        this.installBeginTime = inInstallBegin;
        this.clickTime = inClickTime;
    }

}
