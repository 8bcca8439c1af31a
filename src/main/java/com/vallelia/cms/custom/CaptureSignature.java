/*
 * Collects a handwritten signature on screen and hands it back to the calling activity as PNG
 * files. The activity applies the saved language, inflates its layout and adds an inner drawing
 * view to the pad frame, and the buttons route through onClick. The drawing view owns the bitmap
 * that holds finished strokes. When Save is pressed, the activity reads that bitmap through
 * getSignature and writes it twice before finishing.
 */
package com.vallelia.cms.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.vallelia.cms.R;
import com.vallelia.cms.utils.BitmapUtils;
import com.vallelia.cms.utils.DataVaultHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Signature pad, started for a result. The user signs with a finger; Clear starts over.
 * Save writes the signature as a PNG to a new image file and a second, temporary copy, and returns
 * RESULT_OK with the extras "status" = "done", "SIGNATURE_PATH" = the file:// uri of the image and
 * "FILE_PATH" = the path of the temporary copy, which the caller deletes. If the files cannot be
 * written, "status" is "failed". Cancel and Back return RESULT_CANCELED.
 */
public class CaptureSignature extends AppCompatActivity implements View.OnClickListener {

    private SignaturePad signaturePad;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so the inflated layout picks up the strings
        // of the saved language.
        LanguageSelection();
        setContentView(R.layout.activity_capture_signature);
        init();
    }

    private void LanguageSelection() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
        Resources res = getResources();
        // The saved code, for example "hi", becomes the locale, and updateConfiguration changes
        // the resources this activity loads from now on.
        Locale myLocale = new Locale(dataVaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void init() {
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // The pad is built in code and stretched to fill the frame, so its bitmap takes the
        // frame's size.
        signaturePad = new SignaturePad(this);
        FrameLayout layoutSignaturePad = (FrameLayout) findViewById(R.id.layout_signature_pad);
        layoutSignaturePad.addView(signaturePad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                signaturePad.clear();
                // Save stays off until something is drawn again.
                btnSave.setEnabled(false);
                break;
            case R.id.btn_save:
                saveSignature();
                break;
            case R.id.btn_cancel:
                // Cancel finishes with no result data.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void saveSignature() {
        Intent data = new Intent();
        try {
            // Commits any stroke still in progress and returns the pad's own bitmap, so both files
            // below hold the same image.
            Bitmap signature = signaturePad.getSignature();
            String imagePath = BitmapUtils.createFilePath();
            // Keeps the generated folder and name but swaps the extension, so IMG_<time>.jpg
            // becomes IMG_<time>.png.
            File signatureFile = new File(imagePath.substring(0, imagePath.lastIndexOf('.')) + ".png");
            writePng(signature, signatureFile);
            // createTempFile picks a unique name in the cache folder, so repeated saves do not
            // overwrite one another.
            File tempFile = File.createTempFile("signature_", ".png", getCacheDir());
            writePng(signature, tempFile);
            data.putExtra("status", "done");
            data.putExtra("SIGNATURE_PATH", Uri.fromFile(signatureFile).toString());
            data.putExtra("FILE_PATH", tempFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            data.putExtra("status", "failed");
        }
        // The result code is RESULT_OK even when writing failed, so the caller must check the
        // "status" extra.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Draws the finger's path in black onto a white bitmap the size of the view.
     */
    private class SignaturePad extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The stroke being drawn; finished strokes are in the bitmap.
         */
        private final Path path = new Path();
        private Bitmap bitmap;
        private Canvas canvas;

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The stroke width is given in dp and turned into pixels, e.g. 3 dp at density 2.0
            // gives a 6 px stroke.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Bitmap old = bitmap;
            // onDraw, the touch handling and clear all work on the bitmap and canvas made here,
            // sized to the view and filled white as the background of the saved image.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(bitmap);
            // Anything drawn before the resize is kept.
            if (old != null) {
                // The old image is drawn at the top-left corner, so on a smaller view the part
                // beyond the new edges is cut off.
                canvas.drawBitmap(old, 0, 0, null);
            }
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            // Finished strokes come from the bitmap, and the stroke under the finger is drawn live
            // on top from the path.
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
            viewCanvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A dot for a tap without a move.
                    path.lineTo(x + 0.1f, y);
                    btnSave.setEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // One MOVE event can batch several points, and following each historical point
                    // keeps fast strokes curved instead of cut into straight jumps.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // Lifting the finger burns the stroke into the bitmap and empties the path, so
                    // the path holds only the stroke in progress.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    // Any other action, such as a cancel, is not consumed and triggers no redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            // Erasing the same bitmap, rather than making a new one, keeps the canvas used by
            // later strokes drawing into it.
            bitmap.eraseColor(Color.WHITE);
            invalidate();
        }

        /**
         * @return the signature drawn so far, on its white background
         */
        Bitmap getSignature() {
            canvas.drawPath(path, paint);
            path.reset();
            return bitmap;
        }
    }
}
