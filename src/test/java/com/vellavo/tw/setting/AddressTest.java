/*
 * Drives the address book for user 1 against the test server's addresses table. It covers listing
 * the seeded address, adding one through the form and city picker, deleting it with its row's
 * button, returning a picked address in result mode, and the refusals from the form and the list.
 * The helpers wait for text to appear in the window, read the user's rows from the store, and
 * click the province and city lists inside the open dialog fragment.
 */
package com.vellavo.tw.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellavo.tw.R;
import com.vellavo.tw.mine.AccountTestCase;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.ui.setting.AddAddressActivity;
import com.vellavo.tw.ui.setting.AddressActivity;
import com.vellavo.tw.ui.setting.UserSettingActivity;

import org.junit.Test;

import java.util.List;

import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AccountTestCase {

  /** The row (or header) showing the words, once the list has them. */
  static View shown(Activity screen, String words) {
    View root = screen.getWindow().getDecorView();
    // The lookup is repeated after the wait so the caller gets the view as it exists once the text
    // is shown; with several matches, whichever findText returns first is used.
    waitUntil(() -> findText(root, words) != null);
    return findText(root, words);
  }

  static List<JsonObject> addresses() {
    // Filters on user_id 1, the signed-in user's rows.
    return server.store.where("addresses", "user_id", 1);
  }

  /** Picks the province and city in the city picker the screen shows. */
  static void pickCity(FragmentActivity screen, int province, int city) {
    DialogFragment picker = null;
    // If several dialog fragments are attached, the last one in the manager's list is taken as the
    // picker.
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment) {
        picker = (DialogFragment) f;
      }
    }
    assertNotNull("no city picker", picker);
    ListView provinces = picker.getView().findViewById(R.id.listViewProvince);
    ListView cities = picker.getView().findViewById(R.id.listViewCity);
    // The arguments are list positions; the province is clicked first so the city index is read
    // within that province's list.
    provinces.performItemClick(null, province, 0);
    cities.performItemClick(null, city, 0);
    // Lets the picker close and the form update its city text before callers read it.
    idle();
  }

  @Test
  public void addressesAreListedAddedAndDeleted() throws Exception {
    signIn();
    UserSettingActivity settings = start(UserSettingActivity.class);
    tap(settings, R.id.cellDizhi);
    Activity list = next(settings);
    shown(list, "王小明妈妈");
    ((View) shown(list, "+ 新增收货地址").getParent()).performClick();
    AddAddressActivity add = (AddAddressActivity) next(list);
    // The new form prefills the phone with the signed-in account's PHONE.
    assertEquals(PHONE, text(add, R.id.et_phone));
    type(add, R.id.et_name, "王大明");
    tap(add, R.id.ll_city);
    pickCity(add, 2, 1); // 广东省, 深圳市
    assertEquals("广东省深圳市", text(add, R.id.tv_city));
    type(add, R.id.et_address, "南山区科技园1号");
    tap(add, R.id.btn_save);
    waitUntil(add::isFinishing);
    assertEquals(2, addresses().size());
    // The seeded address comes first in store order, so the new row is at index 1.
    JsonObject added = addresses().get(1);
    assertEquals(4, Store.L(added, "city_id"));
    // address_text joins the city name to the typed detail, without the province name.
    assertEquals("深圳市南山区科技园1号", Store.S(added, "address_text"));

    // Climbs three parents from the name text to the list row that holds the iv_recy delete
    // button.
    View row = (View) shown(list, "王大明").getParent().getParent().getParent();
    row.findViewById(R.id.iv_recy).performClick();
    // Confirms the delete dialog; the row leaves the list only after the server delete, hence the
    // two waits.
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> addresses().size() == 1);
    waitUntil(() -> findText(list.getWindow().getDecorView(), "王大明") == null);
  }

  @Test
  public void pickModeReturnsTheAddressAndTheFormsRules() throws Exception {
    signIn();
    // ADDRESS_RESULT_FLAG set to 1 puts the list in pick mode, where tapping a row finishes with
    // that address as the result.
    Intent intent = new Intent(app(), AddressActivity.class).putExtra(AddressActivity.ADDRESS_RESULT_FLAG, 1);
    AddressActivity list = start(AddressActivity.class, intent);
    ((View) shown(list, "王小明妈妈").getParent().getParent().getParent()).performClick();
    assertTrue(list.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    // The picked Address comes back as a Serializable extra under result_address.
    Address picked = (Address) shadowOf(list).getResultIntent().getSerializableExtra("result_address");
    assertEquals("王小明妈妈", picked.truename);

    AddAddressActivity add = start(AddAddressActivity.class);
    type(add, R.id.et_name, "王大明");
    type(add, R.id.et_address, "南山区科技园1号");
    // Saving without a city is refused with a toast before anything reaches the store, which the
    // count check below confirms.
    tap(add, R.id.btn_save);
    assertEquals("请选择城市", toast());
    tap(add, R.id.ll_city);
    pickCity(add, 0, 0); // 北京市
    // A one-character detail address falls outside the length rule named in the toast.
    type(add, R.id.et_address, "南");
    tap(add, R.id.btn_save);
    assertEquals("详细地址字数必须在2到60之间", toast());
    assertEquals(1, addresses().size());

    // Nine copies plus the seeded row make ten addresses; the test waits for the adapter to report
    // 11 items before tapping add.
    for (int i = 0; i < 9; i++) {
      server.store.insert("addresses", addresses().get(0).deepCopy());
    }
    AddressActivity full = start(AddressActivity.class);
    waitUntil(() -> ((ListView) full.findViewById(R.id.listView)).getAdapter().getCount() == 11);
    ((View) shown(full, "+ 新增收货地址").getParent()).performClick();
    assertEquals("最多只能添加10条地址信息", toast());
    // With the limit reached, only the toast appears and no activity is started.
    assertNull(shadowOf(full).getNextStartedActivity());
  }
}
