/*
 * A plain record of ten values, each with a direct getter and setter: three ints (id, openre and
 * type) and seven strings. No value is checked or converted, so whatever is set comes back
 * unchanged. WsGetMyApply carries these entries as its info list.
 */
package com.jp.lock.globar;

public class WsGetMyApplyMes {
    /**
     * The int fields id, openre and type read 0 until they are set, and the String fields read
     * null.
     */
    private int id;
    private String chan;
    private String channame;
    private String keycode;
    private String time;
    private String timedeal;
    private int openre;
    private String picdir;
    /**
     * opentimelen is kept as a String, not a number, so any arithmetic on it needs the caller to
     * parse it first.
     */
    private String opentimelen;
    private int type;

    public String getKeycode() {
        return keycode;
    }

    public void setKeycode(String keycode) {
        this.keycode = keycode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getOpenre() {
        return openre;
    }

    public void setOpenre(int openre) {
        this.openre = openre;
    }

    public String getPicdir() {
        return picdir;
    }

    public void setPicdir(String picdir) {
        this.picdir = picdir;
    }

    public String getOpentimelen() {
        return opentimelen;
    }

    public void setOpentimelen(String opentimelen) {
        this.opentimelen = opentimelen;
    }

    public String getChan() {
        return chan;
    }

    public void setChan(String chan) {
        this.chan = chan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChanname() {
        return channame;
    }

    public void setChanname(String channame) {
        this.channame = channame;
    }

    public String getTimedeal() {
        return timedeal;
    }

    public void setTimedeal(String timedeal) {
        this.timedeal = timedeal;
    }
}
