package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Jobs 1 to 4: log in, verify the OTP, resend it, choose the language. */
public class LoginFlowTest extends AppTestBase {

    @Test
    public void aNumberIsSentForAnOtpAndOpensTheOtpScreen() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, "9876543210");
        click(login, R.id.bt_login);

        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        assertNotNull(server.sentOtp("9876543210"));
        assertEquals("9876543210", text(open(OtpActivity.class, next), R.id.tv_number));
    }
}
