/*
 * Holds a BaiNa login result taken from the login activity's extras bundle, including the fields
 * its signature check needs.
 */
package com.elberel.game.agent.impl;

import android.os.Bundle;

import com.elberel.game.agent.YWUser;

public class BainaYWUser extends YWUser {

    private int resultCode;
    private String resultMsg;
    private String timeStamp;
    private String skey;
    private String sid;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSkey() {
        return skey;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Passes UserID as both of the first two super arguments and SID as the last. A missing or
     * non-numeric ResultCode makes Integer.parseInt throw NumberFormatException.
     */
    public BainaYWUser(String channelId,Bundle b){
        super(b.getString("UserID"),b.getString("UserID"),channelId,b.getString("SID"));
        this.resultCode = Integer.parseInt(b.getString("ResultCode"));
        this.resultMsg = b.getString("ResultMsg");
        this.timeStamp = b.getString("TimeStamp");
        this.skey = b.getString("Skey");
        this.sid = b.getString("SID");
    }

}
