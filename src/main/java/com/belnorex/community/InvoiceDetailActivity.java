/*
 * Shows one invoice, whose ID arrives as the "id" intent extra, and offers a pay button that opens
 * InvoicePaymentActivity. onCreate binds views, reads stored credentials, builds a hashed login
 * value for token refresh and registers the handler for replies. onResume asks for the invoice
 * detail each time the screen resumes. An expired-token reply triggers a RefreshToken request when
 * keep-login is set; a successful refresh stores the new token and repeats the detail request,
 * otherwise the session-expired flow ends the screen's work.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.InvoiceItemAdapter;
import com.belnorex.community.util.model.Invoice;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class InvoiceDetailActivity extends AppCompatActivity {

    private WSRequest request;

    /**
     * invID comes from the intent; propID and unitID are filled only from a loaded invoice and
     * feed the pay button's parameter.
     */
    private Long invID;
    private Integer propID;
    private Long unitID;

    private TextView txtOutstanding, txtDueDate, txtInvoiceNo, txtInvoiceName, txtDescription, txtTotalAmount, txtPaymentStatus, txtIssueDate, txtSubTotal;
    private RecyclerView rvInvoiceItem;
    private Button btnPayNow;
    private InvoiceItemAdapter invoiceItemAdapter;

    private LoadingDialog loadingDialog;

    /**
     * LoginPass holds the SHA-1 hash of login ID plus decrypted password, used only for
     * RefreshToken.
     */
    private String AuthenticationToken, UserLoginEmail, LoginPass;
    private Boolean isKeepLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtOutstanding = findViewById(R.id.txtOutstanding);
        txtDueDate = findViewById(R.id.txtDueDate);
        txtInvoiceNo = findViewById(R.id.txtInvoiceNo);
        txtInvoiceName = findViewById(R.id.txtInvoiceName);
        txtDescription = findViewById(R.id.txtDescription);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtPaymentStatus = findViewById(R.id.txtPaymentStatus);
        txtIssueDate = findViewById(R.id.txtIssueDate);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        rvInvoiceItem = findViewById(R.id.rvInvoiceItem);
        btnPayNow = findViewById(R.id.btnPayNow);

        //get stored login credential from shared preferences.
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));

        // Any exception here is printed and LoginPass stays null.
        try {
            String loginID = UserLoginEmail;
            DataEncription.getInstance();
            String passwd = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass));
            String dpassword = DataEncription.decryptData(passwd);
            LoginPass = DataEncription.GenerateSHA1Hash(loginID + dpassword);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        // Started once here; each terminal reply path dismisses it, but a token refresh leaves it
        // showing until the retried request answers.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            if (output != null) {
                if (output.MethodName.equals("GetInvoiceDetail")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        loadingDialog.dismissDialog();

                        Invoice invoice = output.Invoice;
                        propID = invoice.getPropId();
                        unitID = invoice.getUnitID();

                        // Amounts are shown with two decimals, e.g. 12.5 becomes "12.50".
                        txtOutstanding.setText(String.format("%.2f", invoice.getOutstandingAmount()));
                        txtDueDate.setText(VCUtil.convetTimestampToDate(invoice.getDueDate(), "dd MMM yy", true));
                        txtInvoiceNo.setText(invoice.getInvoiceNo());
                        txtInvoiceName.setText(invoice.getInvName());
                        txtDescription.setText(VCUtil.isNullOrEmpty(invoice.getDescription()) ? "-" : invoice.getDescription());
                        txtTotalAmount.setText(String.format("%.2f", invoice.getAmount()));

                        // A status outside 0–2 leaves the status text unchanged and the pay button
                        // visible.
                        switch (invoice.getPaidStatus()) {
                            case 0: // Not pay
                                txtPaymentStatus.setText(getText(R.string.invoice_list_item_payment_status_unpaid));

                                break;

                            case 1: //Partial pay
                                txtPaymentStatus.setText(getText(R.string.invoice_list_item_payment_status_partial));
                                break;

                            case 2: // Fully paid
                                txtPaymentStatus.setText(getText(R.string.invoice_list_item_payment_status_full));
                                // Only a fully paid invoice hides the pay button.
                                btnPayNow.setVisibility(View.GONE);
                                break;
                        }

                        txtIssueDate.setText(VCUtil.convetTimestampToDate(invoice.getIssueDate(), "dd MMM yy", true));

                        invoiceItemAdapter = new InvoiceItemAdapter(invoice.getLstInvoiceItem());
                        rvInvoiceItem.setAdapter(invoiceItemAdapter);
                        rvInvoiceItem.setLayoutManager(new LinearLayoutManager(this));

                        // The subtotal shows the same invoice amount as the total.
                        txtSubTotal.setText(String.format("%.2f", invoice.getAmount()));
                    } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        if (isKeepLogin) {
                            // The dialog stays up because RefreshToken's reply will repeat the
                            // detail request.
                            new WSRequest.RefreshToken(this, UserLoginEmail, LoginPass, "").execute();
                        } else {
                            loadingDialog.dismissDialog();

                            VCUtil.showSessionExpired(InvoiceDetailActivity.this);
                        }
                    } else {
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(InvoiceDetailActivity.this).showMessageDialog(output.ErrorMessage);
                    }
                } else if (output.MethodName.equals("RefreshToken")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) { //This only run if isKeepLogin = TRUE. Check before run WS.
                        // The new token is saved to preferences as well as kept in the field, so
                        // later screens reading the preference use it too.
                        VCSharedPreference.getInstance(InvoiceDetailActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        AuthenticationToken = output.ReturnData.toString();

                        new WSRequest.GetInvoiceDetail(InvoiceDetailActivity.this, AuthenticationToken, invID).execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        loadingDialog.dismissDialog();

                        VCUtil.showSessionExpired(InvoiceDetailActivity.this);
                    }
                }
            } else {
                // A null reply from any request ends loading with a generic error toast.
                loadingDialog.dismissDialog();

                Toast.makeText(InvoiceDetailActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        btnPayNow.setOnClickListener(view -> {
            try {
                // Encrypts "propID|unitID", e.g. "5|102", and escapes each '+' as %2B so the value
                // survives in the query string.
                String param = DataEncription.encryptData(propID + "|" + unitID).replace("+", "%2B");

                Intent intent = new Intent(InvoiceDetailActivity.this, InvoicePaymentActivity.class);
                // The payment page is opened inside InvoicePaymentActivity with this URL and
                // title; any encryption exception is only printed and the page does not open.
                intent.putExtra("url", getString(R.string.web_server_domain) + "/VaultCommunity/Account/Mobile_User/InvoiceList.aspx?param=" + param);
                intent.putExtra("title", getString(R.string.invoice_payment_title));

                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the payment screen reloads the invoice; getLong
        // returns 0 when extras exist but lack "id".
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            invID = extra.getLong("id");
            new WSRequest.GetInvoiceDetail(this, AuthenticationToken, invID).execute();
        } else {
            // With no extras there is no invoice to fetch, so the screen closes.
            loadingDialog.dismissDialog();
            Toast.makeText(this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                // finish current activity
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
