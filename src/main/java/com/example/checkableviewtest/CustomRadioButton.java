/*
 * Radio button for one key channel; its two setters show the channel as present with black text or
 * absent with gray text, and change nothing else, so an absent channel can still be checked.
 */
package com.example.checkableviewtest;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

/*钥匙通道的单选按钮: 存在的通道黑字, 不存在的通道灰字*/
public class CustomRadioButton extends RadioButton {

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 通道存在
	public void setColor() {
		setTextColor(Color.BLACK);
	}

	// 通道不存在
	public void setNoTextColor() {
		setTextColor(Color.GRAY);
	}
}
