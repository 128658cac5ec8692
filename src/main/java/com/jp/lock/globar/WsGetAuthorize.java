package com.jp.lock.globar;

import java.util.List;

public class WsGetAuthorize {

//	 { "Code":“ OK”，“” Msg:“ Message”， “” INFO： [{“ ID”：1，“申请用户”：“需”，“处理用户”：“我”，
//			 “处理时间”：“12: 22 :18”，“Keycode”： “ 值” “类型”：1，“状态”：1，“输入”： '有关留言“，”开门时间“：'时间',
//             “图片目录”：'日志目录', '开门事由'：'开门相关留言', '开门时长'：'设置开门时长'}
//     ,{...}, ... ] }
//	
	
	private String Msg;
	
	private List<WsGetAuthorizeMes> info;

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public List<WsGetAuthorizeMes> getInfo() {
		return info;
	}

	public void setInfo(List<WsGetAuthorizeMes> info) {
		this.info = info;
	}

}
