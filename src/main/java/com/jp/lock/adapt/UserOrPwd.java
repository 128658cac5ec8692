package com.jp.lock.adapt;

/*登录返回: Code "0" 成功, 否则 Msg 为原因*/
public class UserOrPwd {
	// Gson 按字段名绑定, 名字须与 JSON 一致
	private String Code;
	private String Msg;
	private int Authority;
	private String CompanyName;
	private String CompanyLogo;

	public String getCode() {
		return Code;
	}

	public String getMsg() {
		return Msg;
	}

	public int getAuthority() {
		return Authority;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getCompanyLogo() {
		return CompanyLogo;
	}
}
