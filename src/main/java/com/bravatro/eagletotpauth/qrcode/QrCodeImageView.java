/*
 * Shows text as a QR code by drawing a 600 x 600 pixel bitmap with Qr.bitmap and setting it as the
 * image. When Qr.bitmap returns null, the image is cleared.
 */
package com.bravatro.eagletotpauth.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a text as a QR code.
 */
public class QrCodeImageView extends ImageView {
    private static final int SIZE = 600;

    public QrCodeImageView(Context context) {
        super(context);
    }

    public QrCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content, int color, int bgColor) {
        setImageBitmap(Qr.bitmap(content, SIZE, color, bgColor));
    }
}
