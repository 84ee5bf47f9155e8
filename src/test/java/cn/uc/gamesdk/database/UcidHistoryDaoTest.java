package cn.uc.gamesdk.database;

import static org.junit.Assert.*;

import android.os.Environment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.database.legacy.GameUserSyncer;
import cn.uc.gamesdk.database.legacy.UcidHistoryDao;
import cn.uc.gamesdk.model2.LoginState;

@RunWith(RobolectricTestRunner.class)
public class UcidHistoryDaoTest {

	private static LoginState login(String account, String password, long time) {
		LoginState s = new LoginState();
		s.setAccount(account);
		s.setPassword(password);
		s.setLastLoginTime(time);
		s.setChannel("A");
		return s;
	}

	@Test
	public void storesUpdatesListsDeletesAndCopiesToInternal() {
		GlobalState.appContext = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UcidHistoryDao dao = new UcidHistoryDao();
		assertTrue(dao.isSdCardEnabled());
		assertTrue(dao.insertHistory(login("alice", "pw1", 1000)));
		assertTrue(dao.insertHistory(login("bob's", "", 2000)));
		assertEquals(1, dao.updateHistory(login("alice", "pw2", 3000)));

		ArrayList list = dao.querySdHistories();
		assertEquals(2, list.size());
		LoginState first = (LoginState) list.get(0);
		assertEquals("alice", first.getAccount());
		assertEquals("pw2", first.getPassword());
		assertEquals("", ((LoginState) list.get(1)).getPassword());

		assertEquals(1, dao.markDeleted(login("bob's", "", 0)));
		assertEquals(1, dao.querySdHistories().size());
		assertEquals(1, dao.countHistories());

		// the card copy is the main one; syncing brings the internal copy in step
		assertEquals(0, dao.queryHistories(0).size());
		new GameUserSyncer(GlobalState.appContext).sync();
		ArrayList internal = dao.queryHistories(0);
		assertEquals(1, internal.size());
		assertEquals("pw2", ((LoginState) internal.get(0)).getPassword());
	}
}
