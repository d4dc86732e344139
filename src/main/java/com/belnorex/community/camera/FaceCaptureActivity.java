/*
 * Asks the system camera for a photo on first creation only. When the camera returns, it writes
 * the bitmap to a fixed file and reports success or failure as the activity result.
 */
package com.belnorex.community.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the system camera and saves it as JPEG at
 * getExternalFilesDir(null)/Temp/Captured.jpg, then finishes with RESULT_OK (RESULT_CANCELED when
 * no photo was taken).
 */
public class FaceCaptureActivity extends AppCompatActivity {

    /**
     * Request code that marks the camera's result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation the camera is already open and its result still comes here
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored and leave the screen open.
        if (requestCode != REQUEST_CAMERA) {
            return;
        }

        int result = RESULT_CANCELED;
        // Without EXTRA_OUTPUT, the camera returns only a small Bitmap in the "data" extra;
        // anything else counts as canceled.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            File folder = new File(getExternalFilesDir(null).getAbsolutePath() + "/Temp");
            // mkdirs creates Temp when needed; a folder that already exists is fine.
            folder.mkdirs();

            // Each capture overwrites the same Captured.jpg. try-with-resources closes the stream
            // even when writing fails.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "Captured.jpg"))) {
                // RESULT_OK is set only when compress reports success at quality 100; a write
                // error leaves RESULT_CANCELED.
                if (photo.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    result = RESULT_OK;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setResult(result);
        finish();
    }
}
