/*
 * Lets the user pick one device contact and hands it back to the calling activity. A sync button
 * calls getContact, which first goes through checkPermission. If READ_CONTACTS is not yet held,
 * the answer arrives in onRequestPermissionsResult, which calls getContact again on grant or shows
 * a denial dialog. getContact adds every contact that has a phone number to the contacts list
 * behind the RecyclerView adapter. Tapping a row returns its name, phone number and email as
 * result extras and finishes the screen.
 */
package com.belnorex.community;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.util.adapter.ContactAdapter;
import com.belnorex.community.util.model.Contact;

import java.util.ArrayList;

public class ContactListActivity extends AppCompatActivity
{
    // 13 is an arbitrary number we can change it to any
    private static final int PERMISSIONS_CONTACT_REQUEST_CODE = 13;
    private Button btnSyncContact;
    private TextView lblEmpty;
    private RecyclerView rvContact;
    private ContactAdapter contactAdapter;
    /**
     * The same list is passed to the adapter and is what item clicks index into by position;
     * getContact appends to it and then notifies the adapter.
     */
    private ArrayList<Contact> contacts;

    public ContactListActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        this.lblEmpty = findViewById(R.id.lblEmpty);
        this.btnSyncContact = findViewById(R.id.btnSyncContact);
        this.btnSyncContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap either starts the permission flow or, when permission is already held,
                // loads contacts straight away.
                getContact();
            }
        });
        this.rvContact = findViewById(R.id.rvContact);
        this.rvContact.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.contacts = new ArrayList<>();
        this.contactAdapter = new ContactAdapter(this.contacts);
        this.rvContact.setAdapter(this.contactAdapter);
        this.rvContact.setLayoutManager(new LinearLayoutManager(this));
        this.contactAdapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // position indexes into contacts; the three values go back as extras named name,
                // phoneNo and email with RESULT_OK, so the caller receives the chosen contact as
                // its activity result.
                String name = ContactListActivity.this.contacts.get(position).getName();
                String phoneNo = ContactListActivity.this.contacts.get(position).getPhoneNo();
                String email = ContactListActivity.this.contacts.get(position).getEmail();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", name);
                returnIntent.putExtra("phoneNo", phoneNo);
                returnIntent.putExtra("email", email);
                ContactListActivity.this.setResult(RESULT_OK, returnIntent);
                ContactListActivity.this.finish();
            }
        });
    }

    private void getContact()
    {
        // Results are gathered in a local list first, and the shared list changes only when at
        // least one contact was found.
        ArrayList<Contact> contactList = new ArrayList<>();
        // When permission is missing this returns false after starting the request flow, so no
        // query runs; the grant callback calls this method again.
        boolean hasPermission = this.checkPermission(this);
        String name;
        if (hasPermission)
        {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            ContentResolver cr = this.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor.getCount() > 0)
            {
                // cursor.moveToNext () = Get Contact one by one
                while (cursor.moveToNext())
                {
                    // Get column from index
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is read as a string and parsed, and rows with 0 are skipped
                    // entirely, so a contact with only an email never appears in the list.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
                    {
                        Contact contact = new Contact();
                        contact.setName(name);
                        // The contact's _ID is bound as a selection argument, so only that
                        // contact's phone rows come back.
                        String selectionClause1 = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                        String[] selectionArgs1 = {id};
                        Cursor cur1 = cr.query(uriPhone, null, selectionClause1, selectionArgs1, null);
                        // Cursor.moveToNext() pick first/ next available phone number
                        while (cur1.moveToNext())
                        {
                            // Now, get phoneNumber from column using column index
                            String phoneNo = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Each pass overwrites the previous value, so with numbers 111 then
                            // 222 in cursor order the contact keeps 222.
                            contact.setPhoneNo(phoneNo);
                        }
                        // Each per-contact cursor is closed before the next query runs, so cursors
                        // do not accumulate across a long contact list.
                        cur1.close();

                        // Now for Email
                        String selectionClause2 = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                        String[] selectionArgs2 = {id};
                        Cursor cur2 = cr.query(uriEmail, null, selectionClause2, selectionArgs2, null);
                        while (cur2.moveToNext())
                        {
                            // Only the last email address found is kept
                            String email = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            contact.setEmail(email);
                        }
                        cur2.close();
                        contactList.add(contact);
                    }
                }
            }
            cursor.close();
        }
        // There are three outcomes. If contacts were found, the list is shown and the button and
        // empty label are hidden. If permission is held but none were found, the button is hidden
        // and the empty label is shown. If permission is missing, the screen is left unchanged so
        // the button stays usable.
        if (contactList.size() > 0)
        {
            // Items are appended to the existing list rather than replacing it, and the adapter is
            // then told the whole data set changed.
            this.contacts.addAll(contactList);
            this.contactAdapter.notifyDataSetChanged();
            this.rvContact.setVisibility(View.VISIBLE);
            this.btnSyncContact.setVisibility(View.GONE);
            this.lblEmpty.setVisibility(View.GONE);
        }
        else if ((contactList.size() == 0) && (hasPermission))
        {
            this.btnSyncContact.setVisibility(View.GONE);
            this.lblEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the code used by checkPermission is handled; results for any other code are
        // ignored.
        if (requestCode == PERMISSIONS_CONTACT_REQUEST_CODE)
        {
            // An empty result array, which the platform delivers when the request is interrupted,
            // gets the same denial dialog as a refusal.
            if (grantResults.length > 0)
            {
                // Only READ_CONTACTS is requested, so the first result is the only one checked.
                boolean success = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (success)
                {
                    // call this to retrieve contact
                    this.getContact();
                }
                else
                {
                    MessageDialog.newInstance(this).showMessageDialog(R.string.dialog_contact_permission_denied_title, R.string.dialog_contact_permission_denied_content);
                }
            }
            else
            {
                MessageDialog.newInstance(this).showMessageDialog(R.string.dialog_contact_permission_denied_title, R.string.dialog_contact_permission_denied_content);
            }
        }
    }

    /**
     * Returns true only when contacts can be read right now: always on versions before M, and from
     * M on only if READ_CONTACTS is already granted. Otherwise it starts the request flow and
     * returns false, and the answer arrives later in onRequestPermissionsResult. The context must
     * be an Activity, since it is cast for the rationale and request calls.
     */
    public boolean checkPermission(final Context context)
    {
        final boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
                // required permission is not granted, show the corresponding dialog
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS))
                {
                    // After an earlier denial, a confirm dialog explains the need first, and the
                    // system request is made only if the user confirms; declining leaves the sync
                    // button in place.
                    MessageDialog dialog = MessageDialog.newInstance(this);
                    dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener()
                    {
                        @Override
                        public void onCallback(Boolean confirmed)
                        {
                            if (confirmed)
                            {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        PERMISSIONS_CONTACT_REQUEST_CODE);
                            }
                        }
                    });
                    dialog.showActionDialog(R.string.dialog_contact_permission_title, R.string.dialog_contact_permission_content);
                }
                else
                {
                    // the app runs for the first time and the Dialog for needed permission will popup
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_CONTACT_REQUEST_CODE);
                }
                // False is returned whether the rationale dialog or the system prompt was shown,
                // since neither has been answered yet.
                hasPermission = false;
            }
            else
            {
                // permission is already granted
                hasPermission = true;
            }
        }
        else
        {
            // no runtime permission needed for devices before Android Marshmallow (Android 6)
            hasPermission = true;
        }
        return hasPermission;
    }
}
