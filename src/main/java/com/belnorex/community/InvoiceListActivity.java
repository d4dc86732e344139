/*
 * Shows the invoices for one unit and opens the web payment page for them. onCreate reads the
 * stored login data and the pid/uid extras, and builds the list, item clicks and payment button.
 * Each onResume registers a fresh callback and starts GetInvoiceList. The callback tells results
 * apart by MethodName. An AuthTokenExpired result leads to RefreshToken when keep-login is on, and
 * a successful refresh stores the new token and repeats the invoice request.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.InvoiceAdapter;
import com.belnorex.community.util.model.Invoice;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class InvoiceListActivity extends AppCompatActivity {
    /**
     * Replaced on every onResume together with its callback listener.
     */
    private WSRequest request;
    private String AuthenticationToken;
    private String UserLoginEmail;
    /**
     * SHA-1 hash of the email joined with the decrypted stored password, the same form
     * LoginActivity sends with GetToken. It is only used as the credential for RefreshToken.
     */
    private String LoginPass;
    /**
     * Read once in onCreate; it decides between a silent token refresh and the session-expired
     * screen.
     */
    private Boolean isKeepLogin;

    private RecyclerView rvInvoice;
    private ProgressBar pbLoading;
    private FloatingActionButton fabPayment;
    private InvoiceAdapter invoiceAdapter;
    private ArrayList<Invoice> lstInvoice;

    /**
     * Both come from the launching intent. Both go into the payment parameter, while only unitID
     * is sent with GetInvoiceList.
     */
    private Integer propID;
    private Long unitID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rvInvoice = findViewById(R.id.rvInvoice);
        fabPayment = findViewById(R.id.fabPayment);
        // The progress bar lives inside the included Loading_Bar layout, so it is looked up within
        // that view.
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        rvInvoice.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        AuthenticationToken = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));

        try{
            DataEncription.getInstance();
            // If decryption or hashing throws, the stack trace is only printed and LoginPass stays
            // null.
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        isKeepLogin = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        lstInvoice = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(lstInvoice, InvoiceListActivity.this);
        rvInvoice.setAdapter(invoiceAdapter);
        rvInvoice.setLayoutManager(new LinearLayoutManager(InvoiceListActivity.this));

        // The adapter reports the tapped invoice id, which InvoiceDetailActivity receives as the
        // "id" extra.
        invoiceAdapter.setOnItemClickListener((view, Id) -> {
            Intent intent = new Intent(InvoiceListActivity.this, InvoiceDetailActivity.class);
            intent.putExtra("id", Id);
            startActivity(intent);
        });

        fabPayment.setOnClickListener(view -> {
            try {
                // Builds the plain payment parameter, for example propID 12 and unitID 345 give
                // "12|345", before it is encrypted.
                String param = propID + "|" + unitID;
                // In a query string a literal '+' is decoded as a space, so '+' characters in the
                // encrypted text are escaped as %2B to reach the page intact.
                param = DataEncription.encryptData(param).replace("+","%2B");
                Intent intent = new Intent(InvoiceListActivity.this, InvoicePaymentActivity.class);
                intent.putExtra("url",getString(R.string.web_server_domain) + "/VaultCommunity/Account/Mobile_User/InvoiceList.aspx?param=" + param);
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

        // The listeners above are only used after onCreate returns, so propID and unitID are set
        // before any click can read them.
        Bundle b = getIntent().getExtras();
        if(b != null){
            // Bundle.getInt and getLong return 0 when the key is missing, so a bundle without pid
            // or uid still goes ahead with zeros.
            propID = b.getInt("pid");
            unitID = b.getLong("uid");
        }else{
            // Without extras there is no unit to show, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and payment button stay hidden until a callback arrives, so payment cannot be
        // started while the list is loading.
        showProgressBar(true);
        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            showProgressBar(false);
            if(output != null){
                if(output.MethodName.equals("GetInvoiceList")){
                    if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                        // The server's list replaces the field and is handed to the adapter. Other
                        // return codes only hide the progress bar.
                        lstInvoice = output.InvoiceList;
                        invoiceAdapter.updateList(lstInvoice);
                        invoiceAdapter.notifyDataSetChanged();
                    }else if(output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()){
                        if (isKeepLogin) {
                            // Renews the token without asking the user; its result comes back
                            // through the RefreshToken branch below.
                            new WSRequest.RefreshToken(InvoiceListActivity.this, UserLoginEmail, LoginPass, "").execute();
                        }else{
                            VCUtil.showSessionExpired(InvoiceListActivity.this);
                        }
                    }
                }else if(output.MethodName.equals("RefreshToken")){
                    if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                        // The new token is persisted so the other screens and later launches use
                        // it too.
                        VCSharedPreference
                                .getInstance(InvoiceListActivity.this,getString(R.string.pref_name_login_credential))
                                .setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        AuthenticationToken = output.ReturnData.toString();
                        // Repeats the original request with the fresh token, which brings the
                        // callback back into the GetInvoiceList branch.
                        new WSRequest.GetInvoiceList(InvoiceListActivity.this, AuthenticationToken, unitID).execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        VCUtil.showSessionExpired(InvoiceListActivity.this);
                    }
                }
            }else{
                Toast.makeText(InvoiceListActivity.this, getString(R.string.WSRequest_error_empty_data),Toast.LENGTH_SHORT).show();
            }
        });
        // Runs on every resume, so the list reloads after returning from the detail or payment
        // screens.
        new WSRequest.GetInvoiceList(this, AuthenticationToken, unitID).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the progress bar or the list together with the payment button, never both.
     */
    private void showProgressBar(boolean isShow){
        if(isShow){
            pbLoading.setVisibility(View.VISIBLE);
            rvInvoice.setVisibility(View.GONE);
            fabPayment.setVisibility(View.GONE);
        }else{
            pbLoading.setVisibility(View.GONE);
            rvInvoice.setVisibility(View.VISIBLE);
            fabPayment.setVisibility(View.VISIBLE);
        }
    }
}
