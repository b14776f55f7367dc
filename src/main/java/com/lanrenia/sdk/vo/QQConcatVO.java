/*
 * Holds qnumber, url, groupName and vip as given, with a plain getter and setter for each and no
 * checks.
 */
package com.lanrenia.sdk.vo;

public class QQConcatVO {
    private String qnumber;
    private String url;
    private String groupName;
    /**
     * Defaults to false; its getter uses the boolean form isVip.
     */
    private boolean vip;

    public String getQnumber() {
        return qnumber;
    }

    public void setQnumber(String qnumber) {
        this.qnumber = qnumber;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
