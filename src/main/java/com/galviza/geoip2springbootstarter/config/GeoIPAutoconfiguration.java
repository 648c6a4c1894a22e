/*
 * Builds a GeoIPService bean only when the geoip.enabled property is present and not false,
 * turning the bound country and city database resources into readers. geoIpService calls both
 * reader helpers, and each goes through loadResource. A missing or unreadable resource gives a
 * null reader instead of stopping startup.
 */
package com.galviza.geoip2springbootstarter.config;

import com.maxmind.geoip2.DatabaseReader;
import com.galviza.geoip2springbootstarter.service.GeoIPService;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

/**
 * 这个类主要有两个作用：
 *
 * *控制自动装配的条件控制开关
 * *将GeoIPProperties中的属性自动注入到Bean的实体类中
 */
@Configuration
@ConditionalOnProperty(prefix = "geoip", value = "enabled", matchIfMissing = false)
@EnableConfigurationProperties(GeoIPProperties.class)
public class GeoIPAutoconfiguration {

    @Autowired
    private GeoIPProperties geoIPProperties;

    private DatabaseReader geoIpCountryDatabaseReader() {
        return loadResource(this.geoIPProperties.getCountryMmdb());
    }

    private DatabaseReader geoIpCityDatabaseReader() {
        return loadResource(this.geoIPProperties.getCityMmdb());
    }

    private DatabaseReader loadResource(final Resource resource) {
        if (resource == null) {
            return null;
        }
        try (InputStream inputStream = resource.getInputStream()) {
            // The builder reads the database while the stream is still open, and the try block
            // then closes the stream.
            return new DatabaseReader.Builder(inputStream).build();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A GeoIPService defined elsewhere in the context stops this one from being created.
     */
    @Bean
    @ConditionalOnMissingBean(GeoIPService.class)
    public GeoIPService geoIpService() {
        return new GeoIPService(
            this.geoIpCountryDatabaseReader(),
            this.geoIpCityDatabaseReader());
    }

}
