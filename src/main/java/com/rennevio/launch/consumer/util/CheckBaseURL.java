/*
 * Returns a fixed base URL string, visible only inside this package.
 */
package com.rennevio.launch.consumer.util;

class CheckBaseURL {

    String URL() {

        return "https://mapi.booking.example/launch";
    }
}
