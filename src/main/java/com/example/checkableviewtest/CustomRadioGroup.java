/*
 * RadioGroup subclass that adds no behavior; its only constructor is the one used by layout
 * inflation.
 */
package com.example.checkableviewtest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/*钥匙通道的单选组 (布局中使用)*/
public class CustomRadioGroup extends RadioGroup {

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
