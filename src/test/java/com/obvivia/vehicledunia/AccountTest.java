package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obvivia.vehicledunia.activity.ChangeMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void changeMobileRefusesATooShortNumber() {
        ChangeMobileActivity activity = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etmobile)).setText("98765");
        activity.findViewById(R.id.btnext).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
    }
}
