/*
 * Lets the signed-in user view and edit their profile. On creation it reads the stored auth token
 * and fires two WSRequest calls, for user info and for the photo; their results, and later the
 * UpdateUser result, all arrive at one callback that branches on MethodName and fills the form.
 * Tapping the photo offers camera or gallery. The choice is kept in upload_option so that
 * onRequestPermissionsResult can resume it after a permission prompt, and the picked image comes
 * back through onActivityResult as bytes in arrImgProfile. The save menu item checks the first
 * name, encodes the photo and date of birth, and sends UpdateUser.
 */
package com.belnorex.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCPhotoUtil;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.UserInfo;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

public class ProfileEditActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private ShapeableImageView imgProfile;
    private TextInputLayout textEmail, textFirstName, textLastName, textPhoneNo, textDOB, textGender;
    private EditText txtEmail, txtFirstName, txtLastName, txtPhoneNo, txtDOB;
    private AutoCompleteTextView cboGender;
    /**
     * Index into Gender, set either by the user's pick or by the server's value, and sent
     * unchanged with UpdateUser; the initial display text at setup does not set it.
     */
    private Integer GenderID;
    private String[] Gender;
    private String AuthenticationToken, UserLoginEmail;
    private Boolean isKeepLogin;
    /**
     * Bytes of a newly picked photo. It stays null until the user picks one, and in that case save
     * sends an empty photo string.
     */
    private byte[] arrImgProfile;
    private LoadingDialog loadingDialog;
    /**
     * Request codes that tell the results apart in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_FILE_SELECT = 12;
    private static final int UPLOAD_PERMISSIONS_REQUEST = 13;
    /**
     * 0 for camera, 1 for file picker. It is set before the permission check so the grant callback
     * knows which intent to launch.
     */
    private int upload_option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // The token is read once here and reused by both initial requests and by save.
        AuthenticationToken = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getString(
                getString(R.string.pref_key_login_AuthToken)
        );

        UserLoginEmail = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getString(
                getString(R.string.pref_key_login_credential_id)
        );

        isKeepLogin = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getBoolean(
                getString(R.string.pref_key_keep_Login)
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadingDialog = new LoadingDialog(this);

        imgProfile = findViewById(R.id.imgUserProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadProfilePhoto();
            }
        });

        // The outer TextInputLayout is kept for error display, and its inner EditText is kept for
        // reading and writing text.
        txtEmail = (textEmail = findViewById(R.id.txtEmail)).getEditText();

        txtFirstName = (textFirstName = findViewById(R.id.txtFirstName)).getEditText();
        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clears the "empty first name" error, set on save, as soon as the user types
                // again.
                if(textFirstName.getError() != null)
                    textFirstName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtLastName = (textLastName = findViewById(R.id.txtLastName)).getEditText();
        txtPhoneNo = (textPhoneNo = findViewById(R.id.txtPhoneNo)).getEditText();
        txtDOB = (textDOB = findViewById(R.id.txtDOB)).getEditText();
        // Both listeners open the picker: the first tap only gives the field focus, which fires
        // the focus listener, and later taps on the already focused field fire only the click
        // listener.
        txtDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    showDatePicker();
            }
        });
        txtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        textGender = findViewById(R.id.txtGender);
        cboGender = findViewById(R.id.cboGender);
        Gender = getResources().getStringArray(R.array.array_gender);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Gender);
        cboGender.setAdapter(adapter);
        // The first entry is shown by default; the false argument keeps the dropdown from
        // filtering or opening.
        cboGender.setText(Gender[0], false);
        cboGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is the same index scheme the server uses, since the server's gender
                // value is used as an index into Gender when loading.
                GenderID = position;
            }
        });

        WSRequest wsRequest = new WSRequest();
        // One listener serves every request made here, and MethodName picks the branch.
        wsRequest.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput result) {
                // Both initial requests share the loading dialog opened once, so it closes at
                // whichever reply arrives first.
                loadingDialog.dismissDialog();
                if(result != null) {
                    if(result.MethodName.equals("GetUserInfo")) {
                        if(result.ReturnCode == WSOutput.Code.Success.getCode()) {
                            UserInfo userInfo = result.UserInfo;
                            txtEmail.setText(userInfo.getEmail());
                            txtFirstName.setText(userInfo.getFirstName());
                            txtLastName.setText(userInfo.getLastName());
                            txtPhoneNo.setText(userInfo.getUserMobile());
                            txtDOB.setText(VCUtil.convetTimestampToDate(userInfo.getUserDOB(), "dd MMM yyyy", true));
                            // The server's gender value is used directly as an array index, so it
                            // must fall within the length of Gender.
                            cboGender.setText(Gender[userInfo.getGender()], false);
                            GenderID = userInfo.getGender();
                        }
                    } else if(result.MethodName.equals("GetUserPhoto")) {
                        if(result.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // ReturnData carries the photo as Base64. An empty value leaves the
                            // image as the layout default.
                            String photoData = result.ReturnData.toString();
                            if(!VCUtil.isNullOrEmpty(photoData)) {
                                byte[] decodedPhoto = Base64.decode(photoData, Base64.DEFAULT);
                                Bitmap photoBitmap = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
                                imgProfile.setImageBitmap(photoBitmap);
                            }
                        }
                    } else if(result.MethodName.equals("UpdateUser")) {
                        // The server's message is shown for every UpdateUser reply, whatever its
                        // return code.
                        MessageDialog messageDialog = MessageDialog.newInstance(ProfileEditActivity.this);
                        messageDialog.showMessageDialog(result.ErrorMessage);
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadingDialog.startLoadingDialog();
        new WSRequest.GetUserInfo(this, AuthenticationToken).execute();

        // Fired right after the info request without waiting for it, so the two replies can arrive
        // in either order.
        new WSRequest.GetUserPhoto(this, AuthenticationToken).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_app_bar_profile_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_save:
                // Only the first name is required; the other fields are sent as typed.
                Boolean isValid = true;

                if(VCUtil.isNullOrEmpty(txtFirstName.getText().toString())) {
                    isValid = false;
                    textFirstName.setError(getResources().getString(R.string.error_profile_edit_empty_first_name));
                }

                if(isValid) {
                    String photo = "";

                    if(arrImgProfile != null) {
                        photo = Base64.encodeToString(arrImgProfile, Base64.DEFAULT);
                    }

                    // Stays 0 when the field is empty or parsing fails. For example, "05 Mar 1990"
                    // becomes "05 Mar 1990 12:00 AM", which parses with "dd MMM yyyy hh:mm aa" to
                    // midnight of that day, the same day format used for display when loading.
                    Long DOB = 0L;

                    if(!VCUtil.isNullOrEmpty(txtDOB.getText().toString())) {
                        try {
                            DOB = VCUtil.convertStringDatetimeToTimestamp(txtDOB.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", true);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    new WSRequest.UpdateUser(
                            ProfileEditActivity.this,
                            AuthenticationToken,
                            photo,
                            txtFirstName.getText().toString(),
                            txtLastName.getText().toString(),
                            txtPhoneNo.getText().toString(),
                            DOB,
                            GenderID
                    ).execute();
                }
                // The menu event counts as handled even when validation fails and nothing is sent.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        try {
            // The picker's months are zero-based, so month 2 becomes 3 (March) before formatting.
            txtDOB.setText(VCUtil.convertDate(year, month + 1, day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showDatePicker() {
        // The picker opens at today's date, not at the date already in the field.
        final Calendar c = Calendar.getInstance();

        // date picker dialog
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                ProfileEditActivity.this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Returns true when read, write and camera are all granted, or when running below API 23,
     * where permissions are granted at install. Otherwise it starts a permission request, showing
     * an explanation dialog first if the system advises one, and returns false so the caller waits
     * for onRequestPermissionsResult.
     */
    private static boolean checkPermission(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;

        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so the sum equals PERMISSION_GRANTED
            // only when all three are granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CAMERA)) {
                    MessageDialog messageDialog = MessageDialog.newInstance(context);

                    // The request is made from the dialog's confirm callback whatever Boolean it
                    // receives.
                    messageDialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                        @Override
                        public void onCallback(Boolean result) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, UPLOAD_PERMISSIONS_REQUEST);
                        }
                    });

                    messageDialog.showActionDialog(R.string.dialog_face_upload_permission_title, R.string.dialog_face_upload_permission_content);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, UPLOAD_PERMISSIONS_REQUEST);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case UPLOAD_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // The indices follow the order of the array passed to requestPermissions:
                    // read, write, camera.
                    boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && writePermission && readPermission) {
                        // Resumes the action the user chose before the permission prompt appeared.
                        if(upload_option == 0) {
                            createCameraCaptureIntent();
                        } else if(upload_option == 1) {
                            createFilePickerIntent();
                        }

                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(ProfileEditActivity.this);
                        messageDialog.showMessageDialog(R.string.dialog_face_upload_permission_denied);
                    }
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(ProfileEditActivity.this);
                    messageDialog.showMessageDialog(R.string.dialog_face_upload_permission_denied);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker returns another result code and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            if (requestCode == REQUEST_FILE_SELECT) {
                if (data.getData() != null) {
                    try {
                        // Get the file path uri
                        Uri currentImageUri = data.getData();
                        // The file path is used only to work out the rotation degree. The bitmap
                        // itself is decoded from the URI, then rotated, turned into bytes for
                        // save, and shown.
                        String currentImagePath = VCPhotoUtil.getRealPathFromURI(ProfileEditActivity.this, data.getData());

                        // Convert to bitmap
                        Bitmap currentPhoto = VCPhotoUtil.getBitmapFormUri(ProfileEditActivity.this, currentImageUri);

                        // Get rotate degree
                        int currentDegree = VCPhotoUtil.getBitmapDegree(currentImagePath);
                        currentPhoto = VCPhotoUtil.rotateBitmapByDegree(currentPhoto,currentDegree);

                        arrImgProfile = VCPhotoUtil.convertRotatedBitmap(currentPhoto);

                        // Display in UI
                        if(imgProfile != null) {
                            imgProfile.setImageBitmap(currentPhoto);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    // An ACTION_IMAGE_CAPTURE intent without an output URI returns a small
                    // thumbnail bitmap in the "data" extra. Unlike the gallery path, no rotation
                    // step is applied here.
                    Bitmap currentPhoto = (Bitmap)data.getExtras().get("data");
                    arrImgProfile = VCPhotoUtil.convertRotatedBitmap(currentPhoto);

                    // Display in UI
                    if(imgProfile != null) {
                        imgProfile.setImageBitmap(currentPhoto);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createCameraCaptureIntent() {
        // No output location is given, so the result arrives as the thumbnail read in
        // onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void createFilePickerIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser wraps GET_CONTENT so the user can pick the source app; the chosen image's
        // URI comes back in the result's data.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_FILE_SELECT);
    }

    /**
     * The order of the option array matters: index 0 launches the camera and index 1 launches the
     * file picker.
     */
    private void uploadProfilePhoto() {
        CharSequence[] options;

        options = getResources().getTextArray(R.array.array_face_image_option);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.dialog_upload_profile_option_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The check runs for either option. When it returns false the request is
                        // already in flight, and the action resumes in onRequestPermissionsResult
                        // using upload_option.
                        boolean permission = checkPermission(ProfileEditActivity.this);

                        if(which == 0) {
                            upload_option = 0;

                            if(permission){
                                createCameraCaptureIntent();
                            }
                        } else if(which == 1) {
                            upload_option = 1;

                            if(permission){
                                createFilePickerIntent();
                            }
                        }
                    }
                })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }
}
