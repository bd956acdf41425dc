package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvoto.ViewHelper.ThermoNumberPicker;

/**
 * Number picker of the thermostat settings dialog, styled as ThermoNumberPicker.
 */
public class CustomNumberPicker2Thermo extends ThermoNumberPicker {

    /**
     * The only constructor, the one layout inflation calls.
     */
    public CustomNumberPicker2Thermo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
