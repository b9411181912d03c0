/*
 * Drives the address pages against StubServer. The list page opens the manage page, which starts
 * the editor for new or existing rows and takes back its result. Each step compares what the
 * manage page lists with what addresses() reads from the backend, so a row that is shown but never
 * saved, or saved but not shown, fails the test.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** M7: 收货地址: 地址列表 → 管理地址 → 新增、修改、删除 */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	/**
	 * Id of the user registered in setUp. addresses() queries by it even after a test clears the
	 * logged-in id.
	 */
	private int user;

	@Before
	public void setUp() {
		// 下拉框像真机一样在布局时才通知选中(Robolectric 默认在 setSelection 里马上通知)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000005");
	}

	@After
	public void tearDown() {
		// Settles before clearing the property, so replies still in flight are handled with the
		// same spinner behaviour.
		TestSupport.settle();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private JSONArray addresses() throws Exception {
		return new JSONArray(TestSupport.post("/service!goodsAddress.do", "user_id", "" + user).getString("message"));
	}

	/** 打开新增/编辑页, 等省份列表加载 */
	private static AddAddressActivity openEditor(Intent intent) {
		final AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
		final Spinner province = (Spinner) edit.findViewById(R.id.province);
		// The province list arrives asynchronously. settle then lets any request started by the
		// spinner's first selection finish before the test types.
		TestSupport.idleUntil(() -> province.getAdapter() != null);
		TestSupport.settle();
		return edit;
	}

	/** 编辑页的结果交回管理页 */
	private static void back(Activity control, Intent sent, Activity edit) {
		TestSupport.idleUntil(() -> edit.isFinishing());
		// Passing the intent that started the editor lets Robolectric find its request code. The
		// editor's own result intent is forwarded unchanged.
		shadowOf(control).receiveResult(sent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
	}

	private static String name(ListView rows, int i) {
		View row = rows.getAdapter().getView(i, null, rows);
		return ((TextView) row.findViewById(R.id.order_username)).getText().toString();
	}

	@Test
	public void addEditAndDeleteAddress() throws Exception {
		// 个人中心进入: 只管理, 不选择
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class,
				new Intent().putExtra("address", "[]").putExtra("type", false)).setup().get();
		TestSupport.settle();
		// Robolectric does not launch started activities, so the manage page is built by hand from
		// the captured intent.
		list.findViewById(R.id.bottomText).performClick();
		Intent manage = shadowOf(list).getNextStartedActivity();
		AddressControlActivity control = Robolectric.buildActivity(AddressControlActivity.class, manage).setup().get();
		ListView rows = (ListView) control.findViewById(R.id.address_listview);

		// 新增
		control.findViewById(R.id.bottomText).performClick();
		Intent add = shadowOf(control).getNextStartedActivity();
		AddAddressActivity edit = openEditor(add);
		assertEquals(View.GONE, edit.findViewById(R.id.address_delete).getVisibility());
		type(edit, R.id.address_username, "张三");
		type(edit, R.id.address_number, "13512345678");
		type(edit, R.id.address_postcode, "5300001");
		type(edit, R.id.address_info, "北区梅田1-1");
		((Spinner) edit.findViewById(R.id.province)).setSelection(1);
		// With real spinner selection the choice is reported only at layout, so settle lets it
		// reach the page before saving. Position 1 is the province the backend is then expected to
		// store.
		TestSupport.settle();
		edit.findViewById(R.id.address_add).performClick();
		back(control, add, edit);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("张三", name(rows, 0));
		assertEquals("大阪府", addresses().getJSONObject(0).getString("provinceName"));

		// 修改收货人
		rows.performItemClick(null, 0, 0);
		Intent change = shadowOf(control).getNextStartedActivity();
		edit = openEditor(change);
		// Tapping row 0 opens the editor prefilled from that address, with the spinner set back to
		// the saved province.
		assertEquals("北区梅田1-1", ((EditText) edit.findViewById(R.id.address_info)).getText().toString());
		assertEquals("大阪府", ((Spinner) edit.findViewById(R.id.province)).getSelectedItem());
		type(edit, R.id.address_username, "张三丰");
		edit.findViewById(R.id.address_add).performClick();
		back(control, change, edit);
		// There is still one row after editing, so the change replaced the address instead of
		// adding a second one.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("张三丰", name(rows, 0));
		assertEquals("张三丰", addresses().getJSONObject(0).getString("username"));

		// 删除
		rows.performItemClick(null, 0, 0);
		Intent remove = shadowOf(control).getNextStartedActivity();
		edit = openEditor(remove);
		edit.findViewById(R.id.address_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(control, remove, edit);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, addresses().length());
	}

	@Test
	public void listRequestFailsThenManageStillOpens() {
		// 后台不可用: 关掉加载框, 提示失败; 管理地址页打开一个空列表
		StubServer.start(8099).stop();
		// With the server stopped, the list request fails at connection, and the page is opened
		// without extras.
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		TestSupport.settle();
		// The loading dialog has to be closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.bottomText).performClick();
		AddressControlActivity control = Robolectric.buildActivity(AddressControlActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The manage page still opens and shows an empty list instead of failing on the missing
		// data.
		assertEquals(0, ((ListView) control.findViewById(R.id.address_listview)).getAdapter().getCount());
	}

	@Test
	public void newAddressNeedsNameAndMobileNumber() throws Exception {
		AddAddressActivity edit = openEditor(new Intent().putExtra("type", "bottom"));
		edit.findViewById(R.id.address_add).performClick();
		// An empty form is stopped at the first check, the receiver name, before any request is
		// sent.
		assertEquals("请填写收货人姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(edit, R.id.address_username, "张三");
		type(edit, R.id.address_info, "北区梅田1-1");
		type(edit, R.id.address_postcode, "5300001");
		type(edit, R.id.address_number, "15412345678");
		edit.findViewById(R.id.address_add).performClick();
		// A number whose prefix the form's mobile check rejects stops the save in the same way.
		assertEquals("请填写正确的手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 后台不保存(未登录): 提示, 加载框关闭
		CyberGoCanst.userId = 0;
		// userId was set to 0 just above, so the backend refuses the save. The page has to show
		// its login toast and close the last loading dialog it opened.
		type(edit, R.id.address_number, "13512345678");
		edit.findViewById(R.id.address_add).performClick();
		TestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.settle();
		assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).isShowing());
		// addresses() still asks for the user from setUp, so zero here proves nothing was saved.
		assertEquals(0, addresses().length());
	}
}
