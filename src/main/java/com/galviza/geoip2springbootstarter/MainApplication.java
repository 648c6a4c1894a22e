/*
 * Starts the Spring Boot application context, which picks up the configuration classes in this
 * package.
 */
package com.galviza.geoip2springbootstarter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MainApplication {

    public static void main(String[] args) {
        SpringApplication.run(MainApplication.class, args);
    }

}
