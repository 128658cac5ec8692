/*
 * Pairs a message string, Msg, with a list of WsGetLog records; the list is stored and returned as
 * given, not copied.
 */
package com.jp.lock.globar;

import java.util.List;

public class WsGetLogMes {
    private String Msg;
    private List<WsGetLog> info;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public List<WsGetLog> getInfo() {
        return info;
    }

    public void setInfo(List<WsGetLog> info) {
        this.info = info;
    }
}
