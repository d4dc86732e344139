/*
 * Drives the unit-member screens under Robolectric. Each test signs in, walks from the profile tab
 * to one unit's member list, and then checks what the list and the edit form show as members are
 * added, edited, validated or removed. memberList reaches a unit's list through the property and
 * unit lists. addForm opens an empty form from the list's menu, and status reads a row's status
 * label once that row exists. Tests that change data return to the list with AppHost.returnTo and
 * then wait with idleUntil for the list to show the change, rather than asserting at once.
 */
package com.belnorex.community;

import static com.belnorex.community.AppHost.awaitDialog;
import static com.belnorex.community.AppHost.follow;
import static com.belnorex.community.AppHost.idleUntil;
import static com.belnorex.community.AppHost.press;
import static com.belnorex.community.AppHost.signIn;
import static com.belnorex.community.AppHost.text;
import static com.belnorex.community.AppHost.type;
import static com.belnorex.community.ProfileTest.editText;
import static com.belnorex.community.ProfileTest.profileTab;
import static com.belnorex.community.ProfileTest.row;
import static com.belnorex.community.ProfileTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitMemberTest {

    @Test
    public void membersOfTheOnlyUnitShowTheirStatusAndOpenForEditing() {
        // The default account reaches the member list straight from the profile row, while
        // memberList's account passes through the property and unit lists first.
        HomeActivity home = profileTab(signIn());
        tapRow(home, R.id.rvProfile, "Unit members");
        UnitMemberListActivity list = follow(UnitMemberListActivity.class);
        assertEquals("Activated", status(list, "Hafiz Rahman"));
        assertEquals("Pending", status(list, "Sara Hafiz"));

        tapRow(list, R.id.rvUnitMember, "Hafiz Rahman");
        UnitMemberEditActivity edit = follow(UnitMemberEditActivity.class);
        // The form fills its fields only after the member has loaded, so the email is waited for
        // before any other field is read.
        assertTrue(idleUntil(() -> editText(edit, R.id.txtEmail).equals("hafiz@example.com")));
        assertEquals("Vista Residence", text(edit, R.id.cboProperty));
        assertEquals("A-01-01", text(edit, R.id.cboUnit));
        assertEquals("0131112222", editText(edit, R.id.txtMobileNo));
        // Remove is offered when editing an existing member; removeIsNotOfferedWhenAddingAMember
        // checks that a new member gets no Remove.
        assertTrue(edit.findViewById(R.id.btnRemove).isShown());
        // An activated account keeps its property, unit and email.
        assertFalse(edit.findViewById(R.id.txtEmail).isEnabled());
        assertFalse(edit.findViewById(R.id.txtProperty).isEnabled());
        // The name stays editable even on an activated account.
        assertTrue(edit.findViewById(R.id.txtOwnerName).isEnabled());
    }

    @Test
    public void memberIsAddedEditedAndRemovedAndTheListFollows() {
        // This unit already holds a blocked member, whose row is checked again at the end to show
        // that the add, edit and remove leave other rows alone.
        UnitMemberListActivity list = memberList("Palm Court", "B-2-5");
        assertEquals("Blocked", status(list, "Ravi Kumar"));

        // addForm opens the form with the list's property and unit already selected.
        UnitMemberEditActivity add = addForm(list);
        assertEquals("Palm Court", text(add, R.id.cboProperty));
        assertEquals("B-2-5", text(add, R.id.cboUnit));
        type(add, R.id.txtOwnerName, "Lina Tan");
        type(add, R.id.txtEmail, "lina@example.com");
        type(add, R.id.txtMobileNo, "0162223333");
        type(add, R.id.txtRelation, "Sister");
        add.findViewById(R.id.btnSave).performClick();
        // The success dialog names the address the activation code went to, and the new member is
        // then listed as pending.
        awaitDialog("The unit member has been added. An activation code has been sent to lina@example.com.");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.returnTo(list);
        assertEquals("Pending", status(list, "Lina Tan"));

        tapRow(list, R.id.rvUnitMember, "Lina Tan");
        UnitMemberEditActivity edit = follow(UnitMemberEditActivity.class);
        // The relation is waited for so that the loaded record is in place before it is
        // overwritten.
        assertTrue(idleUntil(() -> editText(edit, R.id.txtRelation).equals("Sister")));
        type(edit, R.id.txtRelation, "Cousin");
        edit.findViewById(R.id.btnSave).performClick();
        awaitDialog("The unit member has been updated.");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.returnTo(list);
        // The row is looked up by the new relation text, so this wait ends only once the list
        // shows the edited value.
        assertTrue(idleUntil(() -> row(list, R.id.rvUnitMember, "Cousin") != null));

        tapRow(list, R.id.rvUnitMember, "Lina Tan");
        UnitMemberEditActivity remove = follow(UnitMemberEditActivity.class);
        assertTrue(idleUntil(() -> editText(remove, R.id.txtOwnerName).equals("Lina Tan")));
        // Removal first asks for confirmation and then reports success; the edit screen is
        // finishing after the second dialog.
        remove.findViewById(R.id.btnRemove).performClick();
        awaitDialog("Do you want to remove this member?");
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("The unit member has been removed.");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(remove.isFinishing());
        AppHost.returnTo(list);
        assertTrue(idleUntil(() -> row(list, R.id.rvUnitMember, "Lina Tan") == null));
        assertEquals("Blocked", status(list, "Ravi Kumar"));
    }

    @Test
    public void removingAUnitsOnlyMemberEmptiesTheList() {
        UnitMemberListActivity list = memberList("Harbour View", "12-03");
        tapRow(list, R.id.rvUnitMember, "Mei Tan");
        UnitMemberEditActivity remove = follow(UnitMemberEditActivity.class);
        assertTrue(idleUntil(() -> editText(remove, R.id.txtOwnerName).equals("Mei Tan")));
        remove.findViewById(R.id.btnRemove).performClick();
        // The confirmation is pressed without checking its text, which the previous test already
        // checks.
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("The unit member has been removed.");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.returnTo(list);
        // With no row left to look for, an empty list is detected by the adapter's item count
        // reaching zero.
        assertTrue(idleUntil(() -> ((RecyclerView) list.findViewById(R.id.rvUnitMember)).getAdapter().getItemCount() == 0));
    }

    @Test
    public void removeIsNotOfferedWhenAddingAMember() {
        assertFalse(addForm(memberList("Harbour View", "12-04")).findViewById(R.id.btnRemove).isShown());
    }

    @Test
    public void newMemberNeedsANameAValidEmailAndAMobileNumber() {
        UnitMemberEditActivity add = addForm(memberList("Harbour View", "12-04"));
        assertEquals("Harbour View", text(add, R.id.cboProperty));
        assertEquals("12-04", text(add, R.id.cboUnit));
        TextInputLayout name = add.findViewById(R.id.txtOwnerName), email = add.findViewById(R.id.txtEmail),
                mobile = add.findViewById(R.id.txtMobileNo);
        // One save on an empty form sets an error on every required field at once, not only on the
        // first.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter the name.", String.valueOf(name.getError()));
        assertEquals("Please enter the email.", String.valueOf(email.getError()));
        assertEquals("Please enter the mobile number.", String.valueOf(mobile.getError()));

        type(add, R.id.txtOwnerName, "Lim Ah Seng");
        type(add, R.id.txtEmail, "lim@example");
        type(add, R.id.txtMobileNo, "0123334444");
        // Typing into a field clears its error without another save.
        assertNull(name.getError());
        assertNull(mobile.getError());
        // Name and mobile are now valid, but this incomplete address still fails the email check.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a valid email.", String.valueOf(email.getError()));
        // settle lets pending work run, so a missing dialog afterwards means nothing was sent to
        // the service.
        ProfileTest.settle();
        assertNull(AppHost.dialog());
    }

    // ---- helpers

    /** resident2's member list of one unit, reached through the property and unit lists. */
    private static UnitMemberListActivity memberList(String property, String unit) {
        // This account reaches the member list through a property list and a unit list, so both
        // rows are tapped by their text.
        HomeActivity home = profileTab(signIn(ProfileTest.EMAIL2, ProfileTest.PASSWORD2));
        tapRow(home, R.id.rvProfile, "Unit members");
        tapRow(follow(PropertyListActivity.class), R.id.rvProperty, property);
        tapRow(follow(UnitListActivity.class), R.id.rvUnit, unit);
        return follow(UnitMemberListActivity.class);
    }

    private static UnitMemberEditActivity addForm(UnitMemberListActivity list) {
        // The new-member action is an options-menu item, so it is clicked through the activity's
        // Robolectric shadow.
        shadowOf(list).clickMenuItem(R.id.action_new);
        UnitMemberEditActivity add = follow(UnitMemberEditActivity.class);
        // A filled unit dropdown marks the add form as ready.
        assertTrue(idleUntil(() -> text(add, R.id.cboUnit).length() > 0));
        return add;
    }

    private static String status(UnitMemberListActivity list, String name) {
        // The assertion message names the member, so a failed wait reports which row never
        // appeared.
        assertTrue("no member " + name, idleUntil(() -> row(list, R.id.rvUnitMember, name) != null));
        return ((TextView) row(list, R.id.rvUnitMember, name).findViewById(R.id.lblStatus)).getText().toString();
    }

    @Test
    public void failedPropertyLoadSaysWhyAndAFailedRefreshEndsTheSessionInsteadOfLooping() throws Exception {
        // This account's property load yields no record. The edit screen is launched directly with
        // an empty intent and shows the server's message.
        signIn("resident4@example.com", "Empty#44");
        AppHost.launch(UnitMemberEditActivity.class, new android.content.Intent());
        awaitDialog("No record found.");
        press(AlertDialog.BUTTON_POSITIVE);
        // No further dialog follows, so the failed load does not retry in a loop.
        assertTrue(FacilityBookingTest.noDialogShows());

        // The helper leaves a session whose refresh cannot sign in again. The same launch then
        // ends at the login screen instead of retrying.
        FacilityBookingTest.keepSignedInWithAnOldPassword();
        AppHost.launch(UnitMemberEditActivity.class, new android.content.Intent());
        awaitDialog("Your session has expired. Please sign in again.");
        press(AlertDialog.BUTTON_POSITIVE);
        follow(LoginActivity.class);
    }

    @Test
    public void anotherPropertyChosenWhileEditingIsKeptAndSaved() {
        UnitMemberListActivity list = memberList("Harbour View", "12-04");
        UnitMemberEditActivity add = addForm(list);
        type(add, R.id.txtOwnerName, "Omar Ali");
        type(add, R.id.txtEmail, "omar@example.com");
        type(add, R.id.txtMobileNo, "0165554444");
        add.findViewById(R.id.btnSave).performClick();
        awaitDialog("The unit member has been added. An activation code has been sent to omar@example.com.");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.returnTo(list);
        tapRow(list, R.id.rvUnitMember, "Omar Ali");
        UnitMemberEditActivity edit = follow(UnitMemberEditActivity.class);
        assertTrue(idleUntil(() -> editText(edit, R.id.txtOwnerName).equals("Omar Ali")));
        // pick sets the text without filtering and fires the item click for position 1, the second
        // property in the dropdown.
        VisitorInviteTest.pick(edit, R.id.cboProperty, "Palm Court", 1);
        // Choosing another property reloads its units and selects the first one.
        assertTrue(idleUntil(() -> text(edit, R.id.cboUnit).equals("B-2-5")));
        // Pending work is run before the property is read back, so a later reset would show up
        // here.
        ProfileTest.settle();
        assertEquals("Palm Court", text(edit, R.id.cboProperty));
        edit.findViewById(R.id.btnSave).performClick();
        awaitDialog("The unit member has been updated.");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.returnTo(list);
        // Saved under another property and unit, the member no longer appears in this unit's list.
        assertTrue(idleUntil(() -> row(list, R.id.rvUnitMember, "Omar Ali") == null));
    }
}
