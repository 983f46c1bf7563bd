package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;

/**
 * Stand-in for GlideWebpDecoder's animated WebP drawable
 * (com.bumptech.glide.integration.webp.decoder.WebpDrawable), whose decoder is native: it keeps the
 * encoded WebP bytes, which the app hands to another decoder, and draws nothing itself.
 */
public class WebpDrawable extends Drawable {

    private final ByteBuffer buffer;

    public WebpDrawable(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer.asReadOnlyBuffer();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
