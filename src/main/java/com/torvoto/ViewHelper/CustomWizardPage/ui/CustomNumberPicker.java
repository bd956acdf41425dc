package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvoto.ViewHelper.ThermoNumberPicker;

/**
 * Number picker of the wizard's number page, styled as ThermoNumberPicker.
 */
public class CustomNumberPicker extends ThermoNumberPicker {

    /**
     * The only constructor, the one layout inflation calls.
     */
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
