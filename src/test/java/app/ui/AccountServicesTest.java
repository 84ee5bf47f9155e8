package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start menu's 账号服务: a password change is refused with a wrong old password, and the next login takes the new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountServicesTest {
    InWorld w;

    void changePassword(String old, String now) throws Exception {
        w.run("key DPAD_CENTER", "wait 500", "text inputName hero1", "text InputPassword " + old, "text NewPassword " + now,
                "text ConfirmPassword " + now, "click OK_Button", "wait 1500");
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        try (InWorld w = new InWorld()) {
            this.w = w;
            for (int i = 0; i < 6; i++) {
                w.run("key DPAD_DOWN");
            }
            w.run("key DPAD_CENTER");
            w.await(ArtifactScreen.ACCOUNT);
            changePassword("nope", "pass2");
            w.until(() -> Game.controller.notice != null);
            assertEquals("账号或密码错误", Game.controller.notice.label);
            assertEquals(ArtifactScreen.ACCOUNT, Game.state);
            changePassword("pass1", "pass2");
            w.await(12); // 1016 closes the account screen
            // the login dialog with the old password is refused, with the new one it goes on to the roles
            w.run("key DPAD_UP", "key DPAD_UP", "key DPAD_UP", "key DPAD_CENTER", "wait 500", "text inputName hero1",
                    "text InputPassword pass1", "click OK_Button", "wait 1500");
            w.await(12); // back from connecting (40)
            w.run("key DPAD_CENTER", "wait 500", "text inputName hero1", "text InputPassword pass2", "click OK_Button");
            w.await(15);
        }
    }
}
