package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: the shipped sample script, then a script of the user's own, run as StartExample does. */
@RunWith(FlavourTestRunner.class)
public class StartExampleTest {
    @Test
    public void sampleAndUserScriptsRun() throws Exception {
        String log = runExample();
        assertTrue(log.contains("[screen] FMActivity > TermsFragment"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getBoolean("agreement", false));
        assertTrue(log.contains("[screen] SignInStepActivity | Google"));
        assertTrue(AppDriver.lastMessage("PangLoginCB").matches("\\w+"));
        assertEquals("true", AppDriver.lastMessage("IsLoginCB"));
        assertEquals("true", AppDriver.lastMessage("GetPushStateCB"));
        assertEquals("true", AppDriver.lastMessage("SetPushStateCB"));
        assertEquals("User canceled", AppDriver.lastMessage("PayResultFail"));
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));
        String openCs = log.substring(log.indexOf("> OpenCS\n"), log.indexOf("> UnityCallGetVolume"));
        assertTrue(openCs.contains("[screen] FMActivity > CsFragment | Notices"));
        assertEquals("0.71428573", AppDriver.lastMessage("AndroidCallGetVolume"));
        assertEquals("kr", AppDriver.lastMessage("AndroidCallGetCountry"));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(AppDriver.lastMessage("GetGalleryPath").endsWith("/photo.png"));
        assertTrue(log.endsWith("> GameFinish\n[exit] the game process ends: System.exit(0)\n"));

        Path script = Files.createTempFile("user", ".txt");
        Files.writeString(script, "# mine\ntap buttonPositive\nUnityCallGetCountry\n\nIsLogin\n");
        System.setProperty("script", script.toString());
        try {
            log = runExample();
        } finally {
            System.clearProperty("script");
        }
        assertTrue(log.contains("> UnityCallGetCountry\nUnitySendMessage NativeManager.AndroidCallGetCountry(kr)\n"));
        assertEquals("false", AppDriver.lastMessage("IsLoginCB"));
        assertEquals(2, UnityPlayer.messages.size());
    }

    private static String runExample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new StartExample().run();
        } finally {
            System.setOut(out);
            out.print(printed);
        }
        return printed.toString().replace("\r\n", "\n");
    }
}
