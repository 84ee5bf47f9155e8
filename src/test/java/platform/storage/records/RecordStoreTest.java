package platform.storage.records;

import static org.junit.Assert.*;

import android.app.Activity;

import app.storage.Store;
import lib.rms.store.RecordFile;
import midp.core.midlet.Midlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Test
	public void oneStoreUnderThreeNamesKeptOnDisk() throws Exception {
		Midlet.context = Robolectric.buildActivity(Activity.class).get();
		RecordFile login = RecordFile.open("login", true);
		assertEquals(1, login.add(new byte[] {9, 1, 2, 3}, 1, 3));
		assertEquals(2, login.add(new byte[0], 0, 0));
		login.close();

		Store store = Store.open("login", false);
		assertArrayEquals(new byte[] {1, 2, 3}, store.getRecord(1));
		store.setRecord(2, new byte[] {4, 5}, 0, 2);
		store.close();

		RecordStore rs = RecordStore.openStore("login", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {4, 5}, rs.readRecord(2));
		int size = rs.getSize();
		rs.truncate(1);
		assertTrue(rs.getSize() < size);
		try {
			rs.readRecord(1);
			fail("deleted record read");
		} catch (IOException expected) {
		}
		try {
			RecordStore.deleteStore("login");
			fail("open store deleted");
		} catch (IOException expected) {
		}
		rs.close();

		RecordStore.openStore("aodata_1", true).close();
		assertEquals(Arrays.asList("aodata_1", "login"), sorted(RecordStore.listStores()));
		RecordStore.deleteStore("login");
		assertEquals(Arrays.asList("aodata_1"), sorted(RecordStore.listStores()));
		try {
			Store.open("login", false);
			fail("deleted store opened");
		} catch (IOException expected) {
		}
	}

	private static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
