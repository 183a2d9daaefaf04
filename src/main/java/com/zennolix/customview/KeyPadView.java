/*
 * Draws one key of the picture keypad, reading its digit from the view's tag. applyStyle loads the
 * key's saved picture, or a coloured placeholder, and sets it as a round, bordered drawable styled
 * by the stored mask theme. onDraw then writes the digit over the image when show-number is on.
 * Settings changed through the setters take effect only on the next applyStyle call or redraw.
 */
package com.zennolix.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zennolix.customview.theme.KeyPadThemes;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.util.DialogUtils;

import java.io.File;

/**
 * A key of the picture keypad. Its digit comes from the layout's android:tag. Type 1 shows the
 * key's saved picture (or a plain coloured placeholder) drawn round; with show-number on, the digit
 * is drawn over it. With function disabled the key only shows what it is given.
 */
public class KeyPadView extends AppCompatImageView {
    /**
     * Side in pixels of the placeholder square.
     */
    private static final int PLACEHOLDER_SIZE = 120;
    /**
     * Target size passed to the image loader when decoding a saved picture.
     */
    private static final int PICTURE_SIZE = 180;
    /**
     * Chosen by digit modulo 5, so digit 7 gets index 2 and digits 2 and 7 share a colour.
     */
    private static final int[] PLACEHOLDER_COLORS = {
            0xFF607D8B, 0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFF8D6E63
    };

    private final int digit;
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int keyPadType;
    private boolean showNumber;
    private boolean enableFunction = true;

    public KeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read here because applyStyle runs before KeyPadLockScreen replaces the tag.
        Object tag = getTag();
        // -1 marks a key without a tag, such as the delete key; a tag that isn't a number makes
        // parseInt throw.
        digit = tag == null ? -1 : Integer.parseInt(tag.toString());
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);
        numberPaint.setShadowLayer(4, 0, 0, 0xCC000000);
    }

    /**
     * The file where the picture of a digit's key is saved.
     */
    public static File pictureFile(Context context, int digit) {
        // For example, digit 3 maps to k3.jpg in the app's private files directory.
        return new File(context.getFilesDir(), "k" + digit + ".jpg");
    }

    public void setKeyPadType(int type) {
        // Doesn't redraw; applyStyle must be called afterwards for the type to take effect.
        keyPadType = type;
    }

    public void setShowNumber(boolean show) {
        showNumber = show;
        invalidate();
    }

    public void setEnableFunction(boolean enable) {
        enableFunction = enable;
    }

    public void applyStyle() {
        // Only type 1 uses pictures; other types keep the image the layout gave them.
        if (!enableFunction || keyPadType != 1) {
            return;
        }
        Bitmap bitmap = null;
        File file = pictureFile(getContext(), digit);
        if (file.exists()) {
            bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(file).toString(),
                    new ImageSize(PICTURE_SIZE, PICTURE_SIZE), DialogUtils.getDisplayOptions());
        }
        // Reached both when no file exists and when the loader returns no bitmap.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
            // Math.abs keeps a -1 digit in range: 1 % 5 selects the second colour.
            bitmap.eraseColor(PLACEHOLDER_COLORS[Math.abs(digit) % PLACEHOLDER_COLORS.length]);
        }
        // The stored mask type indexes KeyPadThemes.themes; a value past the array's end throws.
        KeyPadThemes.KeyPadTheme theme = KeyPadThemes.load(getResources(),
                KeyPadThemes.themes[PassPrefs.getMaskType(getContext())]);
        setImageDrawable(new KeyPadLockScreen.CircleBitmapDrawable(bitmap, theme.borderColor, theme.borderWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!enableFunction || !showNumber || digit < 0) {
            return;
        }
        // The digit is 40% of the key's height.
        numberPaint.setTextSize(getHeight() * 0.4f);
        float x = getWidth() / 2f;
        // Ascent is negative and descent positive. With ascent -30 and descent 8, the baseline
        // sits 11 px below the centre, which puts the glyph's middle on the centre.
        float y = getHeight() / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(digit), x, y, numberPaint);
    }
}
