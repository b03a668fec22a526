package cn.uc.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.global.GlobalVars;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest extends LoginTestBase {

	@Test
	public void s2_accountLoginRightWrongAndBack() throws Exception {
		server.account.add("player1", "secret1");
		Activity activity = open(6);
		View page = widget(activity);
		type(page, "UC号\\邮箱\\绑定手机号", "nobody");
		type(page, "请输入密码", "secret1");
		click(page, "进入游戏");
		await(() -> "账号不存在".equals(toast()));
		type(page, "UC号\\邮箱\\绑定手机号", "player1");
		type(page, "请输入密码", "wrong12");
		click(page, "进入游戏");
		await(() -> "密码错误，请重新输入".equals(toast()));
		assertEquals(page, widget(activity));
		assertEquals("", find(page, "请输入密码").getText().toString());
		type(page, "请输入密码", "secret1");
		click(page, "进入游戏");
		await(() -> heard.size() == 1);
		assertEquals(Arrays.asList(0), heard);
		assertNotNull(server.account.session(GlobalVars.currentSid));
		await(() -> widget(activity) == null);

		View again = widget(open(6));
		assertEquals("player1", find(again, "UC号\\邮箱\\绑定手机号").getText().toString());
		back(again);
		await(() -> heard.size() == 2);
		assertEquals(Arrays.asList(0, -600), heard);
	}
}
