package example;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: launches the app under Robolectric as Android does and plays Unity's part from a
 * script, one line a step ("Method arg..." calls FMActivity; tap, type, pick and cancel are the
 * user's). The script is example/sample-session.txt unless -Dscript=<file> names another;
 * -Dflavour=onestore or onestoreex runs a ONE store build.
 */
@RunWith(FlavourTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "example/sample-session.txt");
        AppDriver driver = AppDriver.launch();
        for (String line : Files.readAllLines(Paths.get(script))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            driver.run(line);
            if (driver.exited) break;
        }
    }
}
