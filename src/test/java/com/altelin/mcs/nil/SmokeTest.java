package com.altelin.mcs.nil;

import static org.junit.Assert.assertNotNull;

import com.altelin.mcs.nil.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginStarts() {
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }
}
