/*
 * Holds one message's id, text, send time, numeric type and adminSend flag, each with a plain
 * getter and setter and no checks.
 */
package com.lanrenia.sdk.vo;

public class MSGVO {
    private int id;
    private String msg;
    private String sendTime;
    private int type;
    /**
     * Defaults to false; its getter uses the boolean form isAdminSend.
     */
    private boolean adminSend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdminSend() {
        return adminSend;
    }

    public void setAdminSend(boolean adminSend) {
        this.adminSend = adminSend;
    }
}
