/*
 * A plain record of eleven values, each with a direct getter and setter: ten strings and one int,
 * type. Nothing is validated or derived, and every accessor just reads or writes its field.
 * WsGetLogMes carries these records as its info list, next to a message string.
 */
package com.jp.lock.globar;

public class WsGetLog {
    private String keycode;
    private String memo;
    private String time;
    private String picdir;
    /**
     * Because type is an int, it reads 0 until it is set, while any unset String field reads null.
     */
    private int type;
    private String channame;
    private String applyuser;
    private String dealuser;
    private String timedeal;
    private String executor;

    public String getKeystate() {
        return keystate;
    }

    public void setKeystate(String keystate) {
        this.keystate = keystate;
    }

    /**
     * keystate is declared after its accessors, which Java allows, and it behaves like the other
     * fields.
     */
    private String keystate;

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getKeycode() {
        return keycode;
    }

    public void setKeycode(String keycode) {
        this.keycode = keycode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPicdir() {
        return picdir;
    }

    public void setPicdir(String picdir) {
        this.picdir = picdir;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChanname() {
        return channame;
    }

    public void setChanname(String channame) {
        this.channame = channame;
    }

    public String getApplyuser() {
        return applyuser;
    }

    public void setApplyuser(String applyuser) {
        this.applyuser = applyuser;
    }

    public String getDealuser() {
        return dealuser;
    }

    public void setDealuser(String dealuser) {
        this.dealuser = dealuser;
    }

    public String getTimedeal() {
        return timedeal;
    }

    public void setTimedeal(String timedeal) {
        this.timedeal = timedeal;
    }
}
