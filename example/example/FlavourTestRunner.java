package example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * RobolectricTestRunner that loads one of the three builds: "google" (the default), "onestore" or
 * "onestoreex" (ONE store with web billing), from the class's {@link Flavour} or else the system
 * property "flavour".
 */
public class FlavourTestRunner extends RobolectricTestRunner {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Flavour {
        String value();
    }

    private final String flavour;

    public FlavourTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Flavour annotation = testClass.getAnnotation(Flavour.class);
        flavour = annotation != null ? annotation.value() : System.getProperty("flavour", "google");
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        if (flavour.equals("google")) {
            return super.getBuildSystemApiProperties();
        }
        try (InputStream in = FlavourTestRunner.class.getResourceAsStream("/" + flavour + "_test_config.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
