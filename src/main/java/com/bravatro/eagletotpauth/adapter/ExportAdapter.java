package com.bravatro.eagletotpauth.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Export pages, one QR code view an account.
 */
public class ExportAdapter extends FirstLauncherAdapter {

    public ExportAdapter(List<View> views, Context context) {
        super(views, context);
    }
}
