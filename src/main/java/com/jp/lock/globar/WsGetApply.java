package com.jp.lock.globar;

/*申请开锁的返回: 与 WsGetRemPwd 相同 (Code, Msg)*/
public class WsGetApply extends WsGetRemPwd {
}
