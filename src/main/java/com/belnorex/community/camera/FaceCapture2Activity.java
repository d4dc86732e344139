package com.belnorex.community.camera;

/**
 * The capture screen started on API 21 and above; the same as FaceCaptureActivity.
 */
public class FaceCapture2Activity extends FaceCaptureActivity {
}
