/*
 * Reads the hashcode, callback and delFunc extras and asks for READ_CONTACTS. Once the permission
 * is granted, it loads every phone entry into models, sorts them into letter groups and shows them
 * through the adapter, or shows the empty text when none are found. Every way out passes through
 * finish, which always posts an empty ContactClickEvent with the hashcode. A pick or delete
 * therefore posts two events in a row, the answer first and then the empty one. If the permission
 * is denied, the screen finishes at once.
 */
package com.brinevik.mobile.biz.h5.contacts;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contact picker of the addressBook handler: the phone contacts listed by letter. A pick posts a
 * ContactClickEvent with the contact and the page's callback, the delete control posts one with no
 * contact and the delete function; closing without either posts one with neither, so the handler
 * stops waiting.
 */
public class ContactsActivity extends Activity {

    private static final String TAG = "ContactsActivity";

    /**
     * Sent back in every event; it is 0 when the extra is missing.
     */
    private int hashcode;
    private String callback;
    private String delFunc;
    private final List<SortModel> models = new ArrayList<>();
    private ListView lvContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjrcu_contacts_activity);
        hashcode = getIntent().getIntExtra("hashcode", 0);
        callback = getIntent().getStringExtra("callback");
        delFunc = getIntent().getStringExtra("delFunc");

        findViewById(R.id.tvContactsBack).setOnClickListener(v -> finish());
        findViewById(R.id.tvContactsDelete).setOnClickListener(v -> {
            EventBus.getDefault().post(new ContactClickEvent(hashcode, this, null, delFunc));
            finish();
        });
        lvContacts = findViewById(R.id.lvContacts);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes models directly because the adapter's rows are the models in
                // the same order.
                EventBus.getDefault().post(new ContactClickEvent(hashcode, ContactsActivity.this, models.get(position), callback));
                finish();
            }
        });

        // On denial the helper calls finish, which posts the empty event that releases the
        // handler.
        PermissionHelper.runOnPermissionGranted(this, this::loadContacts, this::finish, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so PermissionHelper can run the granted or denied action given in
        // onCreate.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        // after a pick or delete the handler has already answered and gone; else this frees it
        EventBus.getDefault().post(new ContactClickEvent(hashcode, this, null, null));
        super.finish();
    }

    private void loadContacts() {
        models.clear();
        // The column order fixes the indexes read below: 0 is the name, 1 the number and 2 the
        // sort key.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.SORT_KEY_PRIMARY};
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String sortKey = cursor.getString(2);
                // A contact without a sort key is sorted and lettered by its display name instead.
                models.add(new SortModel(cursor.getString(0), cursor.getString(1), sortKey != null ? sortKey : cursor.getString(0)));
            }
        } catch (RuntimeException e) {
            Logs.e(TAG, "contacts query failed", e);
        }
        // Letters A..Z first, "#" last; within a letter by sort key.
        Collections.sort(models, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                if (!a.sortLetters.equals(b.sortLetters)) {
                    if ("#".equals(a.sortLetters)) {
                        return 1;
                    }
                    if ("#".equals(b.sortLetters)) {
                        return -1;
                    }
                    return a.sortLetters.compareTo(b.sortLetters);
                }
                // String.valueOf turns a null sort key into the text "null" instead of throwing.
                return String.valueOf(a.sortKey).compareTo(String.valueOf(b.sortKey));
            }
        });
        findViewById(R.id.tvContactsEmpty).setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        lvContacts.setVisibility(models.isEmpty() ? View.GONE : View.VISIBLE);
        // The list reads models directly, so this notification after sorting is what makes the new
        // order appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * Created along with the activity instance, before onCreate runs, so setAdapter there receives
     * an adapter that is ready.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old state, so every view has to be set again here,
            // including the letter's visibility.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.zjrcu_contacts_item, parent, false);
            SortModel model = models.get(position);
            TextView letter = view.findViewById(R.id.tvContactLetter);
            // The letter heads the first contact of its group only.
            boolean first = position == 0 || !models.get(position - 1).sortLetters.equals(model.sortLetters);
            letter.setVisibility(first ? View.VISIBLE : View.GONE);
            letter.setText(model.sortLetters);
            ((TextView) view.findViewById(R.id.tvContactName)).setText(model.name);
            ((TextView) view.findViewById(R.id.tvContactNumber)).setText(model.number);
            return view;
        }
    };
}
