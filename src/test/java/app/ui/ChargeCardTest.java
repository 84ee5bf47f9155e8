package app.ui;

import static org.junit.Assert.*;

import app.net.conn.Connection;
import java.lang.reflect.Proxy;
import midp.core.midlet.Midlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 商城 → 充值 while the platform's SDK is not ready: a row's charge card dialog (1843), which the stand-in leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargeCardTest {
    @Test
    public void aChargeCardStaysUnpaid() throws Exception {
        try (InWorld w = new InWorld()) {
            w.enter();
            w.menu("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
            w.await(1200);
            Connection host = Midlet.activity; // the platform's SDK not ready
            Midlet.activity = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
                    (p, m, a) -> m.getName().equals("isEmpty") ? Boolean.FALSE : m.invoke(host, a));
            w.run("wait 300", "key DPAD_DOWN", "key DPAD_DOWN", "key DPAD_CENTER");
            w.await(1211);
            w.run("wait 300", "key DPAD_CENTER", "wait 500");
            assertEquals(10, Game.controller.dialogKind);
            w.run("text input_card 1234567890", "text input_cardpass 12345678", "click OK_Button", "wait 1500");
            w.until(() -> Game.controller.notice != null && "充值失败：卡号或密码无效，未扣费".equals(Game.controller.notice.label));
            assertEquals("充值失败：卡号或密码无效，未扣费", Game.controller.notice.label);
            Midlet.activity = host;
        }
    }
}
