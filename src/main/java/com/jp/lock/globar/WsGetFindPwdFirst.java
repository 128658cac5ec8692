/*
 * Holds three strings, Phone, Msg and Code, each stored and returned directly by its own setter
 * and getter, with no checks or conversion.
 */
package com.jp.lock.globar;

/*返回手机号码以及状态*/
public class WsGetFindPwdFirst
{
    private String Phone;
    private String Msg;
    private String Code;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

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
