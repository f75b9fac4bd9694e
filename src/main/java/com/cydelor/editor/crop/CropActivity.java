/*
 * Crop screen built on BaseCropActivity. It puts a CropImageView showing sourceBitmap into a
 * container and sets the aspect ratio from the intent options. On confirm, it crops on a
 * background thread, saves the result, and returns the saved path under "crop_bitmap_key" before
 * finishing.
 */
package com.cydelor.editor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydelor.editor.BaseCropActivity;
import com.cydelor.editor.util.ImageUtil;

import res.CropIds;

import res.CropLayouts;

import crop.CropImageView;

import bitmap.BitmapLoader;

public class CropActivity extends BaseCropActivity {

    protected CropImageView cropView = null;
    protected FrameLayout cropContainer;

    @Override
    protected void onImageReady() {
        // A null bitmap means decoding failed, so there is nothing to show.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            finish();
        } else {
            cropView = new CropImageView(getApplicationContext());
            cropContainer.removeAllViews();
            cropContainer.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cropView.setImageBitmap(sourceBitmap);
            cropView.setGuidelines(2);
            // Only 0:0 gives a free crop; any other pair, including the default 1:1, fixes the
            // ratio.
            if (aspectRatioX == 0 && aspectRatioY == 0) {
                cropView.setFixedAspectRatio(false);
            } else {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(aspectRatioX, aspectRatioY);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before onImageReady runs. If super.onCreate launched the picker,
        // onImageReady runs later from onActivityResult.
        setContentView(CropLayouts.activityCrop);

        cropContainer = (FrameLayout) findViewById(CropIds.cropContainer);

        if (sourceUri != null) {
            sourceBitmap = BitmapLoader.loadBitmap(sourceUri, getApplicationContext(), cropMaxWidth, cropMaxHeight);
            onImageReady();
        }
    }

    public void onSureClick(View view) {
        // The copy belongs to the worker thread, so recycling sourceBitmap in onDestroy does not
        // touch it. The ARGB_8888 fallback covers bitmaps that have no config.
        final Bitmap source = sourceBitmap.copy(sourceBitmap.getConfig() != null ? sourceBitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                RectF touch = cropView.getTransformRectF();

                // When the crop is below minWidth or minHeight, a toast is shown and the screen
                // stays open so the user can adjust it.
                if (touch.width() < minWidth || touch.height() < minHeight) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Unable to crop,the image is too small.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                Bitmap bitmap = source == null ? null : ImageUtil.cropBitmap(source, touch);
                // If cropping fails, no result is set and the screen finishes with the default
                // RESULT_CANCELED.
                if (bitmap != null && !bitmap.isRecycled()) {
                    String path = ImageUtil.saveBitmap(getApplicationContext(), bitmap, compressFormat, quality);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("crop_bitmap_key", path);
                    setResult(RESULT_OK, returnIntent);
                }

                // finish must run on the UI thread; the result was already set from the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
