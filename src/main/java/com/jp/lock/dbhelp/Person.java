/*
 * Mutable row object for the person table; DBManager fills it column by column and reads it back
 * for positional inserts.
 */
package com.jp.lock.dbhelp;

public class Person {

	/**
	 * id
	 */
	public int _id;
	/**
	 * 登录过的用户名
	 */
	public  String	 username;
	/**
	 * 密码
	 */
	public   String password;
	/**
	 * 登录地址
	 */
	public   String url;
	/**
	 * 是否自动登录
	 */
	public   int isautologin;
	/**
	 * 是否记住密码
	 */
	public   int isrempassword;

	public Person(){
		
	}
	/**
	 * _id is not set here and stays 0 until a query fills it from the database.
	 */
	public Person(String url, String username, String password,int isautologin,int isrempassword) {
		super();
		this.url = url;
		this.username = username;
		this.password = password;
		this.isautologin = isautologin;
		this.isrempassword = isrempassword;
	}

}
