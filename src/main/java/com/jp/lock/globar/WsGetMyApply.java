/*
 * Pairs a message string, Msg, with a list of WsGetMyApplyMes entries; setInfo keeps the given
 * list itself, and getInfo returns that same list.
 */
package com.jp.lock.globar;

import java.util.List;

public class WsGetMyApply {
    private String Msg;
    private List<WsGetMyApplyMes> info;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public List<WsGetMyApplyMes> getInfo() {
        return info;
    }

    public void setInfo(List<WsGetMyApplyMes> info) {
        this.info = info;
    }
}
