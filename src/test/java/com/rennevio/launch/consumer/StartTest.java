package com.rennevio.launch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennevio.launch.consumer.activity.MainAppActivity;
import com.rennevio.launch.consumer.activity.SplashScreenActivity;
import com.rennevio.launch.consumer.database.data.source.CityDataSource;
import com.rennevio.launch.consumer.database.data.source.PaymentMethodDataSource;
import com.rennevio.launch.consumer.fragment.MainSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherShowsMainSearchAfterHandshakeFillsTables() {
        MainAppActivity main = Backend.launch();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainSearchFragment);
        TextView title = main.findViewById(R.id.tvAppTitle);
        // The handshake's app_specific_discount is on, so the discount title shows.
        assertEquals("Double Discount on 1st Order", title.getText().toString());
        TextView day = main.findViewById(R.id.journey_date_text_view);
        assertTrue(day.getText().toString().startsWith(
                String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));

        CityDataSource cities = new CityDataSource(main);
        cities.open();
        assertEquals(10, cities.getSize());
        assertFalse(cities.getTopCityItem().isEmpty());
        cities.close();
        PaymentMethodDataSource methods = new PaymentMethodDataSource(main);
        methods.open();
        assertEquals(48, methods.getPaymentMethodDataItem("Cash On Delivery").getPaymentMethodHours());
        methods.close();
    }

    @Test
    public void withoutTokenTheNoInternetDialogOffersRetrySettingsClose() {
        Backend.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(splash.getString(R.string.open_settings), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The token arrives; try again sends the handshake and moves on.
        Backend.issueToken();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        Backend.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
        assertEquals(MainAppActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void outdatedVersionGetsTheUpdateDialog() {
        Backend.start();
        Backend.issueToken();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertFalse(message.getText().toString().trim().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
