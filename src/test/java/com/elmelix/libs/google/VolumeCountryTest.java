/*
 * Checks two Unity queries answered from the current activity's system services. The volume reply
 * must be the ring stream's level over its maximum, formatted with Float.toString. The country
 * reply is checked in three states: Wi-Fi on gives kr, Wi-Fi off with a ready SIM gives the SIM's
 * jp, and no SIM gives the default locale's country.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowTelephonyManager;

/** G13 UnityCallGetVolume (ring volume fraction); G14 UnityCallGetCountry: network on Wi-Fi, else SIM, else locale. */
@RunWith(FlavourTestRunner.class)
public class VolumeCountryTest {
    @Test
    public void volumeAndCountry() throws Exception {
        AppDriver d = AppDriver.launch();
        AudioManager audio = UnityPlayer.currentActivity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        // Music gets a different level, so a reply read from the wrong stream would fail.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        d.unity("UnityCallGetVolume");
        // If the ring maximum were 7, the expected text would be Float.toString(2f / 7), that is
        // 0.2857143.
        assertEquals(Float.toString(2f / audio.getStreamMaxVolume(AudioManager.STREAM_RING)), AppDriver.lastMessage("AndroidCallGetVolume"));

        WifiManager wifi = UnityPlayer.currentActivity.getSystemService(WifiManager.class);
        ShadowTelephonyManager phone = shadowOf(UnityPlayer.currentActivity.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimCountryIso("jp");
        wifi.setWifiEnabled(true);
        d.unity("UnityCallGetCountry");
        // The SIM reports jp here, so kr shows that the SIM is not consulted while Wi-Fi is on.
        assertEquals("kr", AppDriver.lastMessage("AndroidCallGetCountry"));
        wifi.setWifiEnabled(false);
        d.unity("UnityCallGetCountry");
        assertEquals("jp", AppDriver.lastMessage("AndroidCallGetCountry"));
        // With the SIM absent, only the locale is left to answer.
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        d.unity("UnityCallGetCountry");
        // the device locale's country; the SDK's screens (in "ko") leave the activity's own locale
        assertEquals(java.util.Locale.getDefault().getCountry(), AppDriver.lastMessage("AndroidCallGetCountry"));
    }
}
