/*
 * Shows a QR code for a stored card number and regenerates it every minute. On start the card
 * number is read from the login-credential preferences. It can also be typed and saved with the
 * button. Either path posts refreshTask to the handler. Each run of refreshTask packs the card
 * number and the current year digit, month, day, hour and minute into eight bytes. It renders
 * their 16-character uppercase hex form as a QR bitmap and then reposts itself. The pending run is
 * removed before a new card number starts one, and when the activity is destroyed.
 */
package com.belnorex.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;

import java.util.Calendar;

public class QrCodeActivity extends AppCompatActivity {

    /**
     * Refresh period in minutes; refreshTask multiplies it by 60*1000, so 1 gives a 60000 ms
     * delay.
     */
    private final static int QR_VALIDITY = 1;
    private String cardNo;
    private ShapeableImageView imgQr;
    private TextInputLayout textCardNo;
    private EditText txtCardNo;
    private Button btnGenerate;

    private Handler handler = new Handler();
    /**
     * Reposts itself after each run, so one chain stays pending; callers remove it before posting
     * again, since posting without removing would leave two chains refreshing the image side by
     * side.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // cardNo must hold decimal digits only, because Long.valueOf parses the saved or typed
            // text and throws NumberFormatException on anything else.
            String qrStr = generateQRStr(Long.valueOf(cardNo));
            imgQr.setImageBitmap(generateQrCode(qrStr));
            // set to refresh after 1minute
            handler.postDelayed(this, QR_VALIDITY*60*1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // retrieve saved card no
        cardNo = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                .getString(getString(R.string.pref_key_qr_card_no));

        imgQr = findViewById(R.id.imgQr);
        textCardNo = findViewById(R.id.txtCardNo);
        // Errors are set on the TextInputLayout while the text is read from and written to the
        // EditText it wraps.
        txtCardNo = textCardNo.getEditText();
        btnGenerate = findViewById(R.id.btnGenerate);

        // if card no has been configured, refresh qr to display
        if( !VCUtil.isNullOrEmpty(cardNo) ){
            txtCardNo.setText(cardNo);
            refreshQr();
        }

        txtCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any pending empty-card-number error is cleared as soon as the user starts
                // editing.
                if ( textCardNo.getError() != null)
                    textCardNo.setError(null);
            }
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable editable) { }
        });

        btnGenerate.setOnClickListener((view) -> {
            // An empty field only shows the error; the saved number and the running refresh chain
            // are left as they were.
            if (VCUtil.isNullOrEmpty(txtCardNo.getText().toString())) {
                textCardNo.setError(getString(R.string.error_qr_empty_card_no));
                return;
            }

            cardNo = txtCardNo.getText().toString();
            // save current card no as labelled config for retrieval
            VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                    .setString(getString(R.string.pref_key_qr_card_no), cardNo);
            // stop current refresh flow
            handler.removeCallbacks(refreshTask);
            // refresh qr
            refreshQr();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
    }

    private void refreshQr(){
        if(handler != null){
            // post runs refreshTask on the next pass of the handler's loop, so the first code
            // appears at once rather than after one period.
            handler.post(refreshTask);
        }
    }

    /**
     * Encodes the text as a QR symbol requested at 200 by 200, mapping each set module to opaque
     * black and every other module to opaque white. It returns null when the encoder throws
     * IllegalArgumentException, and the caller passes that result straight to setImageBitmap.
     */
    private Bitmap generateQrCode(String myCodeTxt) {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        final int WIDTH = 200;
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    myCodeTxt,
                    BarcodeFormat.QR_CODE,
                    WIDTH, WIDTH, null
            );
        } catch (IllegalArgumentException e) {
            return null;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int height = bitMatrix.getHeight(), width = bitMatrix.getWidth();
        // Row-major buffer: pixel (x, y) sits at index y*width + x, so (3, 2) lands at 2*width +
        // 3.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0 , width, height);

        return bitmap;
    }

    /**
     * Builds a 64-bit token. Each field goes through Integer.toBinaryString, is reparsed as a
     * decimal number and zero-padded, which gives a fixed-width bit string: month 7 gives "111",
     * read as 111, then formatted %04d as "0111". The widths are year digit 4, month 4, day 5,
     * hour 5, minute 6, fixed field 12 and card number 28, 64 bits in all. They are split across
     * eight bytes in the order assigned below, with minute 45 ("101101") giving "101" to byte 1
     * ahead of the day and "101" to byte 2 ahead of the hour.
     */
    private String generateQRStr(Long cardNo) {
        Calendar cal = Calendar.getInstance();
        //last digit of year    //0000 - 1001
        int year = cal.get(Calendar.YEAR) % 10;
        //0001 - 1100
        int month = cal.get(Calendar.MONTH) + 1;
        //00001 - 11111
        int day = cal.get(Calendar.DAY_OF_MONTH);
        //00000 - 10111
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        //000000 - 111011
        int minute = cal.get(Calendar.MINUTE);

        //convert last digit of year -> 4 bit
        String yearBin = String.format("%04d", Integer.valueOf(Integer.toBinaryString(year)));
        //convert from MM
        String monthBin = String.format("%04d", Integer.valueOf(Integer.toBinaryString(month)));
        //convert from dd
        String dayBin = String.format("%05d", Integer.valueOf(Integer.toBinaryString(day)));
        //convert from HH
        String hourBin = String.format("%05d", Integer.valueOf(Integer.toBinaryString(hour)));
        //convert from mm
        String minuteBin = String.format("%06d", Integer.valueOf(Integer.toBinaryString(minute)));
        //fixed 12 bit field holding 1
        String fixedBin = String.format("%012d", Long.valueOf(Long.toBinaryString(1)));
        //convert from int -> bin
        String cardNoStr = Long.toBinaryString(cardNo);
        //pad bin -> 28bit
        cardNoStr = String.format("%28s", cardNoStr).replace(' ', '0');

        //prepare token data
        Byte[] myByte = new Byte[8];
        //card no bits 20-28
        myByte[0] = BinaryToByte(cardNoStr.substring(20, 28));
        //minute + day
        myByte[1] = BinaryToByte(minuteBin.substring(0, 3) + dayBin);
        //minute + hour
        myByte[2] = BinaryToByte(minuteBin.substring(3, 6) + hourBin);
        //card no bits 4-12
        myByte[3] = BinaryToByte(cardNoStr.substring(4, 12));
        //fixed field + card no bits 0-4
        myByte[4] = BinaryToByte(fixedBin.substring(0, 4)  + cardNoStr.substring(0, 4));
        //fixed field
        myByte[5] = BinaryToByte(fixedBin.substring(4, 12));
        //card no bits 12-20
        myByte[6] = BinaryToByte(cardNoStr.substring(12, 20));
        //year + month
        myByte[7] = BinaryToByte( yearBin + monthBin );

        // Eight bytes give 16 hex characters. For card number 5 the padded string ends in
        // "00000101", so byte 0 prints as "05". The fixed field puts 0000 in the high half of byte
        // 4 and makes byte 5 00000001, printed "01".
        return ByteArrayToHex(myByte);
    }

    private Byte BinaryToByte(String binary){
        // parseInt yields 0 to 255 for eight bits and the cast keeps the low byte, so "11111111"
        // becomes -1.
        return (byte) Integer.parseInt(binary, 2);
    }

    private String ByteArrayToHex(Byte[] byteArr){
        // %02x on a negative Byte adds 256 first, so -1 prints as "ff" and each byte is exactly
        // two digits; toUpperCase then makes it "FF".
        StringBuilder sb = new StringBuilder(byteArr.length * 2);
        for(Byte b: byteArr)
            sb.append(String.format("%02x", b));
        return sb.toString().toUpperCase();
    }
}
