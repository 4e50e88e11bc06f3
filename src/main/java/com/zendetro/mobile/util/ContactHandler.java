/*
 * Builds and shows a contact-picker dialog whenever a message reaches this handler, then reports
 * the chosen name and phone number to the web layer through the plugin's sendJavascript calls.
 * handleMessage looks up every layout, view and style by name at run time. It fills the list from
 * the Contacts provider with only the entries that have a phone number, sorts it, and wires a
 * search box, a close button and an A–Z side bar. Picking a contact queries its phone rows: a
 * single number is reported at once, and several open a second dialog listing them. The dialog,
 * listView and cursor fields are reassigned along this path and are read later by the listeners,
 * so each listener sees whatever they hold at click time.
 */
package com.zendetro.mobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactHandler extends Handler {
	Activity ctx;
	private static final String LOGTAG = ContactHandler.class
			.getCanonicalName();
	Dialog dialog;
	ListView listView;
	ListView charListView;
	int styleId;
	int layoutId;
	int listId;
	int itemId;
	int nameId;
	int numberId;
	int sideBarId;
	ImageButton searchBtn;
	ImageButton closeBtn;
	EditText displayName;
	Cursor cursor;
	int displayNameId;
	int searchbtnId;
	int closebtnId;
	/**
	 * Receives the JavaScript callbacks, so setPlugin must be called before the user picks a
	 * contact; every result and error path goes through it.
	 */
	private ContactDialogPlugin plugin;
	/**
	 * Side-bar entries; the position of a tapped side-bar row indexes this array to pick the
	 * section letter.
	 */
	private char[] letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };
	/**
	 * Number rows for the contact just picked. The list is rebuilt on each pick, and the second
	 * dialog's click listener reads it by position.
	 */
	List<Map<String, Object>> list;

	public ContactHandler(Activity context) {
		ctx = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Resource ids are resolved by name each time a message arrives; a name missing from the
		// package yields 0, which makes the later setContentView or findViewById fail.
		styleId = ctx.getResources().getIdentifier("Translucent_NoTitle",
				"style", ctx.getPackageName());
		layoutId = ctx.getResources().getIdentifier("contacts", "layout",
				ctx.getPackageName());
		listId = ctx.getResources().getIdentifier("MyListView", "id",
				ctx.getPackageName());
		dialog = new Dialog(ctx, styleId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		listView = (ListView) dialog.findViewById(listId);
		ContentResolver cr = ctx.getContentResolver();
		// Initial load: contacts with at least one phone number, in the provider's localized name
		// order. Collections.sort is stable, so within one first letter this order survives the
		// later sort.
		cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED");
		cursor.moveToFirst();
		itemId = ctx.getResources().getIdentifier("contact_item", "layout",
				ctx.getPackageName());
		nameId = ctx.getResources().getIdentifier("name", "id",
				ctx.getPackageName());
		numberId = ctx.getResources().getIdentifier("number", "id",
				ctx.getPackageName());
		displayNameId = ctx.getResources().getIdentifier("displayName", "id",
				ctx.getPackageName());
		searchbtnId = ctx.getResources().getIdentifier("searchBtn", "id",
				ctx.getPackageName());
		closebtnId = ctx.getResources().getIdentifier("closeBtn", "id",
				ctx.getPackageName());
		displayName = (EditText) dialog.findViewById(displayNameId);
		searchBtn = (ImageButton) dialog.findViewById(searchbtnId);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The previous query's cursor is released before a new search replaces it.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				String name = displayName.getText().toString();
				ContentResolver cr = ctx.getContentResolver();
				// The typed text is a bound argument wrapped in % wildcards, so it matches
				// anywhere in the name; an empty box gives %% and lists every contact with a phone
				// number.
				cursor = cr
						.query(ContactsContract.Contacts.CONTENT_URI,
								null,
								ContactsContract.Contacts.DISPLAY_NAME
										+ " like ? and "
										+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1",
								new String[] { "%" + name + "%" },
								ContactsContract.Contacts.DISPLAY_NAME
										+ " COLLATE LOCALIZED");
				cursor.moveToFirst();
				ctx.startManagingCursor(cursor);
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				// moveToFirst above leaves the cursor on row 0, so it is rewound to -1 for the
				// moveToNext loop to read every row, including the first.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					int displayNameColumn = cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					String disPlayName = cursor.getString(displayNameColumn);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", disPlayName);
					data.add(map);
				}
				ctx.stopManagingCursor(cursor);
				cursor.close();
				// Search results are sorted with the same comparator as the initial list and shown
				// through a fresh adapter that replaces the list contents.
				Collections.sort(data, comparator);
				ListAdapter listAdapter = new ContactAdpater(ctx, itemId, data,
						new String[] { "name" }, new int[] { nameId });
				listView.setAdapter(listAdapter);
			}
		});
		closeBtn = (ImageButton) dialog.findViewById(closebtnId);
		// Kept in a variable so the number dialog built on a pick can reuse it. When clicked it
		// hides whatever the dialog field holds, which after a pick is the number dialog.
		final View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		};
		closeBtn.setOnClickListener(closeListener);

		ctx.startManagingCursor(cursor);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		cursor.moveToPosition(-1);
		// 填充数据
		while (cursor.moveToNext()) {
			int displayNameColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String disPlayName = cursor.getString(displayNameColumn);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", disPlayName);
			data.add(map);
		}
		ctx.stopManagingCursor(cursor);
		cursor.close();
		Collections.sort(data, comparator);
		ListAdapter listAdapter = new ContactAdpater(ctx, itemId, data,
				new String[] { "name" }, new int[] { nameId });
		listView.setAdapter(listAdapter);
		/* 点击listView显示联系人号码列表页面 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// The picker is dismissed before the lookup, so the direct result and the number
				// dialog both appear without it.
				dialog.cancel();
				try {
					// The name is read from the adapter that is currently shown, so after a search
					// it refers to the filtered list.
					String name = (String) ((Map) listView.getAdapter().getItem(position)).get("name");
					ContentResolver cr = ctx.getContentResolver();
					// Looks the contact up again by exact display name to get its _ID; when two
					// contacts share a name, the first in localized order is used.
					cursor = cr
							.query(ContactsContract.Contacts.CONTENT_URI,
									null,
									ContactsContract.Contacts.DISPLAY_NAME
											+ " = ? and "
											+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1",
									new String[] { name },
									ContactsContract.Contacts.DISPLAY_NAME
											+ " COLLATE LOCALIZED");
					cursor.moveToFirst();
					int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					int displayNameColumn = cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					String contactId = cursor.getString(idColumn);
					String disPlayName = cursor.getString(displayNameColumn);
					cursor.close();
					// Fetches all phone rows of that contact; with no rows the block below is
					// skipped and nothing is sent to JavaScript.
					Cursor phonesCur = ctx
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
									null, null);
					list = new ArrayList<Map<String, Object>>();
					if (phonesCur.moveToFirst()) {
						do {
							String phoneNumber = phonesCur.getString(phonesCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// Dashes and spaces are stripped; for example, 555-123 4567 becomes
							// 5551234567.
							phoneNumber = phoneNumber.replace("-", "");
							phoneNumber = phoneNumber.replace(" ", "");
							// The count is the same on every row, so a contact with exactly one
							// number is reported immediately, while one with several has all of
							// its numbers collected for a choice.
							if (phonesCur.getCount() > 1) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", disPlayName);
								map.put("number", phoneNumber);
								list.add(map);
							} else {
								// JSONObject.quote wraps and escapes each value as a JSON string
								// literal, which is also valid JavaScript, so quotes or
								// backslashes in a name keep the call well formed.
								plugin.sendJavascript("device.getContactsSuccess("
										+ JSONObject.quote(disPlayName)
										+ ","
										+ JSONObject.quote(phoneNumber) + ")");
								Log.d(LOGTAG, disPlayName + "    " + phoneNumber);
							}
						} while (phonesCur.moveToNext());

						if (phonesCur.getCount() > 1) {
							// A second dialog with the same layout replaces the field value. Its
							// list uses a plain SimpleAdapter showing name and number, and the
							// side bar is hidden because this list is not letter-indexed.
							dialog = new Dialog(ctx, styleId);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(layoutId);
							listView = (ListView) dialog.findViewById(listId);
							ListAdapter listAdapter = new SimpleAdapter(ctx,
									list, itemId, new String[] { "name",
											"number" }, new int[] { nameId,
											numberId });
							listView.setAdapter(listAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> arg0, View view,
										int position, long arg3) {
									dialog.cancel();
									try {
										// position indexes list directly because the SimpleAdapter
										// was built over that same list.
										Map<String, Object> map = list
												.get(position);
										String disPlayName = map.get("name")
												.toString();
										plugin.sendJavascript("device.getContactsSuccess("
														+ JSONObject.quote(disPlayName)
														+ ","
														+ JSONObject.quote(map.get("number")
																.toString())
														+ ")");
										Log.d(LOGTAG, map.get("name").toString()
												+ "    "
												+ map.get("number").toString());
									} catch (Exception e) {
										// Errors from this second pick are reported to JavaScript
										// but not logged.
										plugin.sendJavascript("device.getContactsError("
												+ JSONObject.quote(e.getLocalizedMessage())
												+ ")");
									}
								}
							});
							dialog.findViewById(closebtnId).setOnClickListener(closeListener);
							// sideBarId is assigned later in handleMessage, before any click can
							// happen, so it is set by the time this runs.
							dialog.findViewById(sideBarId).setVisibility(View.GONE);
							dialog.show();
						}
					}
					phonesCur.close();
				} catch (Exception e) {
					Log.e(LOGTAG, e.getLocalizedMessage(), e);
					plugin.sendJavascript("device.getContactsError("
							+ JSONObject.quote(e.getLocalizedMessage()) + ")");
				}
			}
		});
		sideBarId = ctx.getResources().getIdentifier("sideBar", "id",
				ctx.getPackageName());
		// One map per letter, A to Z, under the key index, bound to the index_no view of each
		// side-bar row.
		List<Map<String, String>> indexData = new ArrayList<Map<String, String>>();
		for (char index : letters) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("index", String.valueOf(index));
			indexData.add(map);
		}
		charListView = (ListView) dialog.findViewById(sideBarId);
		int indexItemId = ctx.getResources().getIdentifier("contact_index",
				"layout", ctx.getPackageName());
		int indexNoId = ctx.getResources().getIdentifier("index_no", "id",
				ctx.getPackageName());
		SimpleAdapter adapter = new SimpleAdapter(ctx, indexData, indexItemId,
				new String[] { "index" }, new int[] { indexNoId });
		charListView.setAdapter(adapter);
		charListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				ListView contactList = listView;
				// The cast requires the main list's adapter to implement SectionIndexer; the
				// number dialog's SimpleAdapter is never reached here because that dialog hides
				// its side bar.
				SectionIndexer sectionIndexter = (SectionIndexer) contactList
						.getAdapter();
				int pos = sectionIndexter.getPositionForSection(letters[position]);
				// Look up sections one by one until one has entries
				while (pos == -1 && position < letters.length) {
					pos = sectionIndexter.getPositionForSection(letters[position]);
					position++;
				}
				contactList.setSelection(pos);

			}
		});
		dialog.show();
		// Logs the time, in milliseconds, at which the dialog was shown.
		Log.d(LOGTAG, new Date().getTime() + "");
	}

	/**
	 * Orders maps by the uppercased first character that ContactAdpater.converterToPinYin returns
	 * for each name. Only that character counts, so two names with the same first character
	 * compare as 0 and keep their prior order under the stable sort.
	 */
	Comparator<Map<String, String>> comparator = new Comparator<Map<String, String>>() {
		@Override
		public int compare(Map<String, String> lhs, Map<String, String> rhs) {
			char name1 = ContactAdpater.converterToPinYin(lhs.get("name"))
					.toUpperCase().charAt(0);
			char name2 = ContactAdpater.converterToPinYin(rhs.get("name"))
					.toUpperCase().charAt(0);
			return name1 == name2 ? 0 : (name1 > name2 ? 1 : -1);
		}
	};

	public void setPlugin(ContactDialogPlugin plugin) {
		this.plugin = plugin;
	}
}
