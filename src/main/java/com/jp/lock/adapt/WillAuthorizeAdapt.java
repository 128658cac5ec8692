/*
 * Adapter for the pre-authorization list that adds nothing to AuthorizeAdapter, so both lists bind
 * their rows the same way.
 */
package com.jp.lock.adapt;

import android.content.Context;

import com.jp.lock.globar.WsGetAuthorizeMes;

import java.util.List;

/**
 * 预授权列表: 行与实时授权相同, 沿用 AuthorizeAdapter.
 */
public class WillAuthorizeAdapt extends AuthorizeAdapter {

	public WillAuthorizeAdapt(Context context, List<WsGetAuthorizeMes> mList) {
		super(context, mList);
	}
}
