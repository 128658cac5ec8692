/*
 * Holds the strings Msg and Code, each with a plain getter and setter, and validates neither
 * value.
 */
package com.jp.lock.globar;

/*是否修改密码成功*/
public class WsGetRemPwd
{
    private String Msg;
    private String Code;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
