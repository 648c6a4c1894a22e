package com.galviza.geoip2springbootstarter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.Resource;

/**
 * 配置参数bean
 */
@Data
@ConfigurationProperties(prefix = GeoIPProperties.PROPERTY_PREFIX)
public class GeoIPProperties {

    /**
     * Property prefix for GeoIP. Will be: {@value}
     */
    public static final String PROPERTY_PREFIX = "geoip";

    /**
     * Whether to enable GeoIP functionality? Default: true
     */
    private Boolean enabled = true;

    /**
     * Resource (url, file etc) of GeoIP Country mmdb file.
     */
    private Resource countryMmdb;

    /**
     * Resource (url, file etc) of GeoIP City mmdb file.
     */
    private Resource cityMmdb;

}
