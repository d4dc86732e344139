/*
 * Robolectric tests for the resident's billing screens: the invoice list reached from the
 * dashboard's billing card, an invoice's detail, and the online payment page. Expected dates come
 * from day(), which adds the same offsets the seeded invoices use to today's UTC date, so the
 * assertions hold on any run day. Each test starts with a fresh sign-in through AppHost. It then
 * clicks through the screens, calling follow after each click to get the activity that opened.
 */
package com.belnorex.community;

import static com.belnorex.community.AppHost.follow;
import static com.belnorex.community.AppHost.row;
import static com.belnorex.community.AppHost.text;
import static com.belnorex.community.AppHost.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.belnorex.community.util.DataEncription;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** A seed date ("today+N", UTC) as the invoice screens show it. */
    static String day(int n) {
        // Locale.US keeps the month abbreviation in English whatever the device locale. For
        // example, if today in UTC is 10 Mar 2025, day(-1) gives "09 Mar 25" and day(29) gives "08
        // Apr 25".
        return DateTimeFormatter.ofPattern("dd MMM yy", Locale.US).format(LocalDate.now(ZoneOffset.UTC).plusDays(n));
    }

    /**
     * The default resident has a single property and unit, so the billing card opens the invoice
     * list directly without any property or unit list in between.
     */
    static InvoiceListActivity invoicesOfResident1() {
        AppHost.signIn().findViewById(R.id.cvBilling).performClick();
        return follow(InvoiceListActivity.class);
    }

    @Test
    public void billingCardListsTheInvoicesOfTheOnlyUnit() {
        InvoiceListActivity list = invoicesOfResident1();
        // The row found is not used. The lookup only makes the list prove it holds the oldest
        // invoice before all its texts are compared.
        row(list, R.id.rvInvoice, "INV-2024-0251");
        // The invoices appear newest first, one line per field, and the last figure of each is its
        // outstanding amount. For example, the partially paid water invoice shows 36.40
        // outstanding although its total is 86.40.
        assertEquals("Invoices\n"
                + "INV-2024-0311\nMaintenance Fee\nIssued on " + day(-1) + "\nDue on " + day(29) + "\nUnpaid\n250.00\n"
                + "INV-2024-0288\nWater Charges\nIssued on " + day(-35) + "\nDue on " + day(-5) + "\nPartially paid\n36.40\n"
                + "INV-2024-0251\nCar Park Rental\nIssued on " + day(-65) + "\nDue on " + day(-35) + "\nFully paid\n0.00\n",
                visibleTexts(list));
    }

    @Test
    public void withSeveralPropertiesBillingGoesThroughThePropertyAndUnitLists() {
        // This resident has several properties, so the billing card leads through a property list
        // and then a unit list before any invoices appear.
        AppHost.signIn("resident2@example.com", "Secret#22").findViewById(R.id.cvBilling).performClick();
        PropertyListActivity properties = follow(PropertyListActivity.class);
        row(properties, R.id.rvProperty, "Palm Court").performClick();
        UnitListActivity units = follow(UnitListActivity.class);
        row(units, R.id.rvUnit, "B-2-5").performClick();
        InvoiceListActivity list = follow(InvoiceListActivity.class);
        row(list, R.id.rvInvoice, "PC-2024-019");
        // The list for the unit picked under Palm Court must not also carry HV-000127.
        assertFalse(visibleTexts(list).contains("HV-000127"));
    }

    @Test
    public void invoiceDetailShowsAmountsDatesAndItems() {
        row(invoicesOfResident1(), R.id.rvInvoice, "INV-2024-0288").performClick();
        InvoiceDetailActivity detail = follow(InvoiceDetailActivity.class);
        // The detail loads after the screen opens, so the test waits for the invoice number to be
        // filled before it reads any other field.
        AppHost.idleUntil(() -> text(detail, R.id.txtInvoiceNo).length() > 0);
        // 36.40 outstanding against a total of 86.40 means 50.00 has been paid, which fits the
        // "Partially paid" status checked below.
        assertEquals("36.40", text(detail, R.id.txtOutstanding));
        assertEquals("86.40", text(detail, R.id.txtTotalAmount));
        assertEquals("86.40", text(detail, R.id.txtSubTotal));
        assertEquals(day(-35), text(detail, R.id.txtIssueDate));
        assertEquals(day(-5), text(detail, R.id.txtDueDate));
        assertEquals("Water Charges", text(detail, R.id.txtInvoiceName));
        assertEquals("Partially paid", text(detail, R.id.txtPaymentStatus));
        row(detail, R.id.rvInvoiceItem, "Water usage (m3)");
        // The item line gives quantity times rate: 36 x 2.4 = 86.40, which equals both the
        // subtotal and the total. Passing the screen's texts as the failure message shows what was
        // actually on screen.
        assertTrue(visibleTexts(detail), visibleTexts(detail).contains("Water usage (m3)\n36 x 2.4 / sqft\n86.40"));
        // The Pay now button stays visible while an amount is still outstanding.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPayNow).getVisibility());
    }

    @Test
    public void payButtonIsHiddenOnceFullyPaid() {
        row(invoicesOfResident1(), R.id.rvInvoice, "INV-2024-0251").performClick();
        InvoiceDetailActivity detail = follow(InvoiceDetailActivity.class);
        // Here the payment status is the sign that the detail has loaded.
        AppHost.idleUntil(() -> text(detail, R.id.txtPaymentStatus).equals("Fully paid"));
        assertEquals("0.00", text(detail, R.id.txtOutstanding));
        // With 0.00 outstanding, the Pay now button is removed from the layout (GONE), not just
        // hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btnPayNow).getVisibility());
    }

    @Test
    public void payOnlineFromListAndDetailOpensThePaymentPageOfTheUnit() throws Exception {
        // The parameter is the encrypted text "201|1001", which joins the property id and unit id
        // that the dashboard passes. A raw '+' in a query string decodes as a space, so it is
        // written as %2B.
        String url = "https://localhost/VaultCommunity/Account/Mobile_User/InvoiceList.aspx?param="
                + DataEncription.encryptData("201|1001").replace("+", "%2B");
        InvoiceListActivity list = invoicesOfResident1();
        row(list, R.id.rvInvoice, "INV-2024-0311");
        list.findViewById(R.id.fabPayment).performClick();
        InvoicePaymentActivity page = follow(InvoicePaymentActivity.class);
        assertEquals("Pay invoice", ((MaterialToolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        // The shadow WebView records the last URL it was asked to load, so no page has to be
        // fetched.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The list activity stays alive, so the second route starts from it again. Paying from the
        // detail must load the same URL as paying from the list.
        row(list, R.id.rvInvoice, "INV-2024-0311").performClick();
        InvoiceDetailActivity detail = follow(InvoiceDetailActivity.class);
        AppHost.idleUntil(() -> text(detail, R.id.txtInvoiceNo).length() > 0);
        detail.findViewById(R.id.btnPayNow).performClick();
        page = follow(InvoicePaymentActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void failedInvoiceDetailClosesTheLoadingAndSaysWhy() {
        AppHost.signIn();
        // The test opens the detail directly with an invoice id the service does not know, so the
        // load fails.
        AppHost.launch(InvoiceDetailActivity.class, new android.content.Intent().putExtra("id", 3004L));
        AppHost.awaitDialog("This invoice was not found.");
        AppHost.press(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        // After OK is pressed, no dialog may still be showing, which includes the loading dialog.
        assertTrue(FacilityBookingTest.noDialogShows());
    }
}
