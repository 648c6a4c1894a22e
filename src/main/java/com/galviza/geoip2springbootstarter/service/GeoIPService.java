package com.galviza.geoip2springbootstarter.service;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.model.CityResponse;
import com.maxmind.geoip2.model.CountryResponse;

import java.net.InetAddress;

import lombok.AllArgsConstructor;

/**
 * GeoIP Service
 *
 * 请求解析核心类
 *
 */
@AllArgsConstructor
public class GeoIPService {

    /**
     * Either reader may be null; a lookup on it then throws, is caught, and returns null.
     */
    private DatabaseReader countryReader;
    private DatabaseReader cityReader;

    /**
     * Country Response
     *
     * @param ipAddress ip address will resolve
     *
     * @return CountryResponse
     */
    public CountryResponse countryResponse(String ipAddress) {
        try {
            // A host name rather than a literal address triggers a DNS lookup here.
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            // Addresses absent from the database throw, and are reported as null like any other
            // failure.
            return this.countryReader.country(inetAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Country ISO Code
     *
     * @param ipAddress ip address will resolve
     *
     * @return country iso code
     */
    public String countryIsoCode(String ipAddress) {
        CountryResponse countryResponse = this.countryResponse(ipAddress);
        if (countryResponse != null) {
            // The ISO code itself may be null when the record carries no country.
            return countryResponse.getCountry().getIsoCode();
        }
        return null;
    }

    /**
     * City Response
     *
     * @param ipAddress ip address will resolve
     *
     * @return CityResponse
     */
    public CityResponse cityResponse(String ipAddress) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            return this.cityReader.city(inetAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * City name
     *
     * @param ipAddress ip address will resolve
     *
     * @return city name
     */
    public String cityIsoCode(String ipAddress) {
        CityResponse cityResponse = this.cityResponse(ipAddress);
        if (cityResponse != null) {
            // The name comes in the reader's locale, English since no locales are set on the
            // builder.
            return cityResponse.getCity().getName();
        }
        return null;
    }

}
