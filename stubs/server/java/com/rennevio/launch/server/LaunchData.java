// A stand-in for the launch-ticket backend that can't be had: the data it works from (launch-data.json).
package com.rennevio.launch.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are named like the keys of launch-data.json. The "handshake" block is kept as JSON: it
 * is sent as it is, and the server reads its fees, flags, payment methods and COD areas.
 */
class LaunchData {

    private static final String TAG = LaunchData.class.getSimpleName();
    private static final String RESOURCE = "/launch-data.json";
    private static final String FILE = "stubs/server/resources/launch-data.json";

    List<String> outdated_versions;
    List<String> update_messages;
    int app_discount_orders;
    // the number offline bKash payments are sent to; the booking message names it
    String bkash_merchant_number;
    JsonObject handshake;
    List<Operator> operators;
    // layout name -> floors -> rows; a row holds "NUMBER:CLASS" or "." cells split by spaces
    Map<String, List<List<String>>> layouts;
    List<Vessel> vessels;
    List<Route> routes;
    List<Schedule> trips;
    List<Coupon> coupons;

    static class Operator {
        int company_id;
        String company_name;
        // more cabins than the route policy allows for one device; 0 = the route policy
        int max_cabins;
    }

    static class CabinClass {
        String name, type, seats;
        int fare;
    }

    static class Cabin {
        int ticketId;
        String number, shortName;
        CabinClass cabinClass;
    }

    static class Vessel {
        int vessel_id;
        String name;
        int type_id;
        String type_name;
        String layout;
        Map<String, CabinClass> classes;
        // per floor, row by row; null is a blank position
        transient List<List<Cabin>> floors = new ArrayList<>();
        transient List<int[]> grids = new ArrayList<>();
        transient Map<Integer, Cabin> cabins = new HashMap<>();
    }

    static class Point {
        int id, offset;
        String name, description;
    }

    static class Route {
        int route_id, min, max;
        String from, to;
        boolean passport;
        Map<String, String> discount;
        List<Point> boarding_points;
    }

    static class Schedule {
        long trip_id;
        int route_id, vessel_id, company_id;
        String trip_route_id, departure, mobile_booking;
        List<String> days;
        transient Route route;
        transient Vessel vessel;
        transient Operator operator;
    }

    static class Coupon {
        String code, valid_till;
        int amount, min_fare, uses_per_mobile;
    }

    /**
     * Reads the data from the class path (the tests) or from the source folder (a plain run from
     * the project folder), then links trips to their route, vessel and operator and numbers the
     * cabins: ticket id = vessel id * 1000 + position among the vessel's cabins.
     */
    static LaunchData load() {
        InputStream resource = LaunchData.class.getResourceAsStream(RESOURCE);
        try (InputStream in = resource != null ? resource : Files.newInputStream(Paths.get(FILE));
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            LaunchData data = new Gson().fromJson(reader, LaunchData.class);
            data.link();
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void link() {
        for (Vessel vessel : vessels) {
            vessel.floors = new ArrayList<>();
            vessel.grids = new ArrayList<>();
            vessel.cabins = new HashMap<>();
            int position = 0;
            for (List<String> rows : layouts.get(vessel.layout)) {
                List<Cabin> floor = new ArrayList<>();
                int columns = rows.get(0).trim().split("\\s+").length;
                for (String row : rows) {
                    String[] cells = row.trim().split("\\s+");
                    if (cells.length != columns) {
                        throw new IllegalStateException("Layout " + vessel.layout + ": row '" + row + "' has not " + columns + " cells");
                    }
                    for (String cell : cells) {
                        if (cell.equals(".")) {
                            floor.add(null);
                            continue;
                        }
                        Cabin cabin = new Cabin();
                        cabin.ticketId = vessel.vessel_id * 1000 + (++position);
                        cabin.number = cell.substring(0, cell.indexOf(':'));
                        cabin.shortName = cell.substring(cell.indexOf(':') + 1);
                        cabin.cabinClass = vessel.classes.get(cabin.shortName);
                        if (cabin.cabinClass == null) {
                            throw new IllegalStateException("Vessel " + vessel.name + " has no class " + cabin.shortName);
                        }
                        vessel.cabins.put(cabin.ticketId, cabin);
                        floor.add(cabin);
                    }
                }
                vessel.floors.add(floor);
                vessel.grids.add(new int[]{rows.size(), columns});
            }
        }
        for (Schedule schedule : trips) {
            for (Route route : routes) {
                if (route.route_id == schedule.route_id) schedule.route = route;
            }
            for (Vessel vessel : vessels) {
                if (vessel.vessel_id == schedule.vessel_id) schedule.vessel = vessel;
            }
            for (Operator operator : operators) {
                if (operator.company_id == schedule.company_id) schedule.operator = operator;
            }
            if (schedule.route == null || schedule.vessel == null || schedule.operator == null) {
                throw new IllegalStateException("Trip " + schedule.trip_id + " names a missing route, vessel or operator");
            }
        }
    }
}
