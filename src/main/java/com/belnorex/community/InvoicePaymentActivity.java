package com.belnorex.community;

/**
 * The online payment page; it takes the same extras ("url", "title") as WebActivity.
 */
public class InvoicePaymentActivity extends WebActivity {
}
