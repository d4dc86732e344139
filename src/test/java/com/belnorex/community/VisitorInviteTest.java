package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belnorex.community.util.DataEncription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitorInviteTest {

    /** The link shared from an invitation decrypts to PropertyID|UnitID|HostID|Acknowledge|FacilityBookingID. */
    private static String sharedLink(InviteVisitorActivity invite) throws Exception {
        invite.findViewById(R.id.btnNext).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        System.out.println(text);
        return DataEncription.decryptData(text.substring(text.indexOf("param=") + 6).replace("%2B", "+"));
    }

    @Test
    public void inviteFromDashboardSharesLinkForDefaultUnit() throws Exception {
        HomeActivity home = AppHost.signIn();
        home.findViewById(R.id.cvInvite).performClick();
        InviteVisitorActivity invite = AppHost.follow(InviteVisitorActivity.class);
        AppHost.idleUntil(() -> AppHost.text(invite, R.id.cboUnitNo).length() > 0);
        System.out.println(AppHost.visibleTexts(invite));
        assertEquals("Vista Residence", AppHost.text(invite, R.id.cboPropName));
        assertEquals("A-01-01", AppHost.text(invite, R.id.cboUnitNo));
        assertEquals("201|1001|1|true|-1", sharedLink(invite));
    }

    @Test
    public void inviteFromApprovedBookingCarriesItsBookingId() throws Exception {
        AppHost.signIn();
        FacilityBookingDetailActivity booking = AppHost.launch(FacilityBookingDetailActivity.class, new Intent().putExtra("id", 6001));
        AppHost.idleUntil(() -> booking.findViewById(R.id.btnInviteVisitor).isShown());
        booking.findViewById(R.id.btnInviteVisitor).performClick();
        ListView options = AppHost.dialog().getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        InviteVisitorActivity invite = AppHost.follow(InviteVisitorActivity.class);
        AppHost.idleUntil(() -> AppHost.text(invite, R.id.cboUnitNo).length() > 0);
        assertFalse(invite.findViewById(R.id.txtPropName).isEnabled());
        assertEquals("Vista Residence", AppHost.text(invite, R.id.cboPropName));
        assertEquals("201|1001|1|true|6001", sharedLink(invite));
    }
}
