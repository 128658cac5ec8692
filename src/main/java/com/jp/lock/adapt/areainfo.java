package com.jp.lock.adapt;

/*区域信息, /getarea 的 info 元素; pid 为上级区域的 id*/
public class areainfo {
	private int id;
	private int pid;
	private String name;

	public int getid() {
		return id;
	}

	public int getpid() {
		return pid;
	}

	public String getname() {
		return name;
	}
}
