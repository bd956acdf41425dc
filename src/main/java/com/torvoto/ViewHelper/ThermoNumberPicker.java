/*
 * A NumberPicker whose XML-inflation constructor wraps the context in the
 * NumberPickerTextColorStyle theme, while the code-only constructor keeps the given context as it
 * is.
 */
package com.torvoto.ViewHelper;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.TorteRel.R;

public class ThermoNumberPicker extends NumberPicker{

	public ThermoNumberPicker(Context context) {
		super(context);
	}

	public ThermoNumberPicker(Context context, AttributeSet attrs){
		super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs);
	}

}
