/*
 * Holds three strings, Msg, Code and PicDir, behind plain getters and setters. If a default Gson
 * fills the object, the JSON keys must match these capitalized field names exactly.
 */
package com.jp.lock.globar;

/*上传图片的返回结果，含图片的名字*/
public class WsGetUpLoadImage
{
    private String Msg;
    private String Code;
    private String PicDir;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getPicDir() {
        return PicDir;
    }

    public void setPicDir(String picDir) {
        PicDir = picDir;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
