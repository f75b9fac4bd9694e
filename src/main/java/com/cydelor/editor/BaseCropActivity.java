/*
 * Base for crop screens. It reads crop options from the launching intent and gets an image either
 * from the intent's data URI or from a picker launched for a result. After picking, the image is
 * decoded into sourceBitmap within cropMaxWidth × cropMaxHeight and onImageReady is called for the
 * subclass. Both bitmaps are recycled in onDestroy, and screen transitions use slide animations
 * looked up by name.
 */
package com.cydelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydelor.common.utils.ActivityUtil;

import bitmap.BitmapLoader;

public abstract class BaseCropActivity extends Activity {
    protected Uri sourceUri;
    protected final int pickRequestCode = 1;
    protected Bitmap sourceBitmap = null;
    protected Bitmap resultBitmap = null;

    /**
     * Input parameters
     */
    protected int aspectRatioX;
    protected int aspectRatioY;
    protected int minWidth = 200, minHeight = 200;
    protected int quality;
    protected String compressFormat;
    protected int cropMaxWidth;
    protected int cropMaxHeight;


    /**
     * Pick image from gallery
     */
    protected void startPickImage() {
        // A picker inside this app's own package is preferred; if none resolves, the package
        // restriction is dropped, and with no picker at all the screen closes.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        pickIntent.setPackage(getPackageName());
        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            pickIntent.setPackage(null);
        }
        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            ActivityUtil.check(false);
            finish();
        } else {
            startActivityForResult(pickIntent, pickRequestCode);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Animation ids are looked up by name at runtime. A missing resource yields 0, which
        // overridePendingTransition treats as no animation.
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName()),
                getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

    /**
     * Called when sourceBitmap is ready
     */
    protected abstract void onImageReady();

    /**
     * Got result from 'request pick image'
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code closes the screen.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if (data == null) {
                finish();
            } else {
                sourceUri = data.getData();
                sourceBitmap = BitmapLoader.loadBitmap(sourceUri, getApplicationContext(), cropMaxWidth, cropMaxHeight);
                onImageReady();
            }
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With an image loaded, this closes the screen; otherwise it reopens the picker.
     */
    public void onCancleClick(View view) {
        if (sourceUri != null) {
            finish();
        } else {
            startPickImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are a 1:1 ratio, quality 75, a 1024×1024 maximum and a 200×200 minimum;
        // compressFormat is null when absent.
        sourceUri = getIntent().getData();
        aspectRatioX = getIntent().getIntExtra("aspectRatioX", 1);
        aspectRatioY = getIntent().getIntExtra("aspectRatioY", 1);
        quality = getIntent().getIntExtra("quality", 75);
        cropMaxWidth = getIntent().getIntExtra("maxWidth", 1024);
        cropMaxHeight = getIntent().getIntExtra("maxHeight", 1024);
        minWidth = getIntent().getIntExtra("minWidth", 200);
        minHeight = getIntent().getIntExtra("minHeight", 200);
        compressFormat = getIntent().getStringExtra("compressFormat");

        // When a URI is supplied, nothing is loaded here, so subclasses decode it in their own
        // onCreate.
        if (sourceUri == null) {
            startPickImage();
        }
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled only once and the field is nulled, so later code sees null
        // rather than a recycled bitmap.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }
}
