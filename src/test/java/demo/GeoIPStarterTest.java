/*
 * Checks the GeoIP starter's auto-configuration from a plain application context. Each test builds
 * a fresh context from the shared runner with geoip.* properties, then checks the GeoIPService
 * bean it gets, or checks that there is none. The tests cover lookups against the test databases,
 * the enabled switch, backing off for an application's own bean, null answers for unreadable or
 * missing databases and bad addresses, and a full boot of MainApplication.
 */
package demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.galviza.geoip2springbootstarter.MainApplication;
import com.galviza.geoip2springbootstarter.service.GeoIPService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * The starter as an application outside its package gets it: auto-configuration and geoip.*.
 */
class GeoIPStarterTest {

    /**
     * Property strings in key=value form; the last test prefixes them with two dashes to pass them
     * as command-line arguments instead.
     */
    private static final String ENABLED = "geoip.enabled=true";
    private static final String COUNTRY = "geoip.country-mmdb=classpath:Test-Country.mmdb";
    private static final String CITY = "geoip.city-mmdb=classpath:Test-City.mmdb";

    /**
     * ApplicationContextRunner is immutable, so each withPropertyValues or withBean call returns a
     * new runner, and no test's settings carry over into another run.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withUserConfiguration(DemoApplication.class);

    /**
     * Has no component scan, so a GeoIPService can only come from auto-configuration or from a
     * bean the test registers itself.
     */
    @Configuration
    @EnableAutoConfiguration
    static class DemoApplication {
    }

    @Test
    void answersCountryAndCityFromTheDatabases() {
        runner.withPropertyValues(ENABLED, COUNTRY, CITY).run(context -> {
            GeoIPService geoIP = context.getBean(GeoIPService.class);
            assertEquals("FR", geoIP.countryIsoCode("192.0.2.10"));
            assertEquals("Germany", geoIP.countryResponse("2001:db8::1").getCountry().getName());
            assertEquals("Tokyo", geoIP.cityIsoCode("198.51.100.7"));
            assertEquals("FR", geoIP.cityResponse("192.0.2.10").getCountry().getIsoCode());
        });
    }

    @Test
    void givesNoServiceUnlessEnabled() {
        // Both a missing and an explicit false geoip.enabled leave the service out, even with a
        // database path set.
        runner.withPropertyValues(COUNTRY).run(context -> assertThat(context).doesNotHaveBean(GeoIPService.class));
        runner.withPropertyValues("geoip.enabled=false", COUNTRY)
            .run(context -> assertThat(context).doesNotHaveBean(GeoIPService.class));
    }

    @Test
    void keepsTheApplicationsOwnService() {
        GeoIPService own = new GeoIPService(null, null);
        // The auto-configuration must back off here and keep this exact instance rather than build
        // its own.
        runner.withBean(GeoIPService.class, () -> own).withPropertyValues(ENABLED, COUNTRY, CITY)
            .run(context -> assertSame(own, context.getBean(GeoIPService.class)));
    }

    @Test
    void answersNullWithoutFailingTheStart(@TempDir Path dir) throws IOException {
        // A file with the database extension but plain text content, so opening it as a database
        // fails.
        Path notADatabase = Files.writeString(dir.resolve("bad.mmdb"), "not a database");
        // Only a broken country database is set, so the city lookup also answers null, yet the
        // context still starts.
        runner.withPropertyValues(ENABLED, "geoip.country-mmdb=file:" + notADatabase).run(context -> {
            GeoIPService geoIP = context.getBean(GeoIPService.class);
            assertNull(geoIP.countryIsoCode("192.0.2.10"));
            assertNull(geoIP.cityIsoCode("192.0.2.10"));
        });
        runner.withPropertyValues(ENABLED, COUNTRY, "geoip.city-mmdb=file:" + dir.resolve("missing.mmdb"))
            .run(context -> {
                GeoIPService geoIP = context.getBean(GeoIPService.class);
                assertNull(geoIP.cityResponse("198.51.100.7"));
                assertNull(geoIP.countryIsoCode("203.0.113.1"));
                // Two double colons make this an invalid IPv6 address, which must yield null
                // rather than an exception.
                assertNull(geoIP.countryIsoCode("1::2::3"));
            });
    }

    @Test
    void mainApplicationBootsWithAndWithoutGeoIP() {
        try (ConfigurableApplicationContext context = SpringApplication.run(MainApplication.class,
                "--" + ENABLED, "--" + COUNTRY, "--" + CITY)) {
            assertEquals("JP", context.getBean(GeoIPService.class).countryIsoCode("198.51.100.7"));
        }
        // Without the geoip arguments, the full application starts with no GeoIPService bean.
        try (ConfigurableApplicationContext context = SpringApplication.run(MainApplication.class)) {
            assertThat(context.getBeansOfType(GeoIPService.class)).isEmpty();
        }
    }

}
