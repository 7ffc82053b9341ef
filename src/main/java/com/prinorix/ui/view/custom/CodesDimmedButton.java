/*
 * A plain Button for secondary form actions that carries the form row it was built for.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.widget.Button;

import com.prinorix.manager.configuration.forms.RowInForm;

/**
 * A secondary form button: text only.
 */
public class CodesDimmedButton extends Button {
    public RowInForm row;

    public CodesDimmedButton(Context context) {
        super(context);
    }
}
