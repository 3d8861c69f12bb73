package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;

import com.valbedor.dialer.vault.activity.DialerActivity;
import com.valbedor.dialer.vault.activity.MainActivity;
import org.junit.Test;

public class UnlockTest extends AppTest {
    @Test
    public void rightPasscodeOpensTheVault() {
        setUpUser("1234");
        assertEquals(DialerActivity.class, toDialer().getClass());
        dial("1234");
        host.tap("btn_call");
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
