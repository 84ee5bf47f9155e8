package cn.uc.gamesdk.log;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.GlobalState;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

	private static File dated(LogKind kind, String prefix, int daysAgo) throws Exception {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		File f = new File(LogWriter.buildLogPath(kind, LogLocation.SDCARD), prefix + "_" + day + "00.log");
		f.getParentFile().mkdirs();
		assertTrue(f.createNewFile());
		return f;
	}

	private static String read(LogKind kind) throws Exception {
		return new String(Files.readAllBytes(new File(LogWriter.buildLogPath(kind, LogLocation.SDCARD),
				LogWriter.buildLogFileName(kind)).toPath()), "UTF-8");
	}

	@Test
	public void writesEachKindAndPrunesFilesPastTheirAge() throws Exception {
		GlobalState.appContext = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field done = LogWriter.class.getDeclaredField("cleanupDone");
		done.setAccessible(true);
		done.set(null, false);
		File oldDebug = dated(LogKind.DEBUG, "debug", 8);
		File keptDebug = dated(LogKind.DEBUG, "debug", 6);
		File oldWarn = dated(LogKind.WARN, "warn", 16);
		File oldError = dated(LogKind.ERROR, "error", 31);
		File keptError = dated(LogKind.ERROR, "error", 29);

		GlobalState.ucid = 0;
		UCLogger.setLevel(UCLogLevel.DEBUG);
		UCLogger.logDebug("Mod", "dbg", "d-line");
		UCLogger.logWarn("Mod", "wrn", "w-line");
		UCLogger.logError("Mod", "err", "cat", "e-line");
		UCLogger.logUpdate("Mod", "upd", "u-line");
		UCLogger.logTimed("evt", "enter", "");
		UCLogger.logTimed("evt", "S", "s-line");

		assertTrue(read(LogKind.DEBUG).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`Mod`dbg`d-line\r\n"));
		assertTrue(read(LogKind.WARN).endsWith("`Mod`wrn`w-line\r\n"));
		assertTrue(read(LogKind.ERROR).contains("`Mod`err`0`2`cat`"));
		assertTrue(read(LogKind.UPDATE).endsWith("`Mod`upd`u-line\r\n"));
		assertTrue(read(LogKind.STAT).contains("`evt`S`"));
		assertFalse(oldDebug.exists());
		assertTrue(keptDebug.exists());
		assertFalse(oldWarn.exists());
		assertFalse(oldError.exists());
		assertTrue(keptError.exists());
	}
}
