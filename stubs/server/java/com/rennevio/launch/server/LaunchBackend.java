// A stand-in for the launch-ticket backend that can't be had: the work behind every endpoint, with its state in memory.
package com.rennevio.launch.server;

import com.google.gson.JsonObject;
import com.rennevio.launch.server.LaunchData.Cabin;
import com.rennevio.launch.server.LaunchData.Coupon;
import com.rennevio.launch.server.LaunchData.Point;
import com.rennevio.launch.server.LaunchData.Route;
import com.rennevio.launch.server.LaunchData.Schedule;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callers hold the lock of this object around {@link #handle}. Answers are maps that Gson writes
 * as JSON (null values are left out), or HTML for the payment pages.
 */
class LaunchBackend {

    private static final String TAG = LaunchBackend.class.getSimpleName();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TRIP_DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern MOBILE = Pattern.compile("^01[15-9]\\d{8}$");
    private static final Pattern HISTORY = Pattern.compile("^/users/([^/]+)/trips/(past|upcoming|cancelled)$");
    private static final int RECENT_SEARCHES = 10;

    /** What an endpoint answers: a status and a JSON map, or an HTML page. */
    static class Reply {
        final int status;
        final Object json;
        final String html;
        Reply(int status, Object json, String html) {
            this.status = status;
            this.json = json;
            this.html = html;
        }
    }

    /** Query string and form body merged; "key[]" and "key[n]" gather into the list of "key". */
    static class Params {
        private final Map<String, List<String>> values = new HashMap<>();

        void add(String key, String value) {
            String name = key.indexOf('[') > 0 ? key.substring(0, key.indexOf('[')) : key;
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** The first value, trimmed; "" when absent. */
        String get(String key) {
            List<String> list = values.get(key);
            return list == null || list.isEmpty() || list.get(0) == null ? "" : list.get(0).trim();
        }

        List<String> list(String key) {
            return values.getOrDefault(key, new ArrayList<>());
        }
    }

    /** One trip of a schedule on one day; its id is the schedule's trip id followed by yyyyMMdd. */
    private static class Trip {
        Schedule schedule;
        String id;
        LocalDateTime departure;
    }

    private static class User {
        String id, firstName, lastName, mobile, passwordHash;
    }

    private static class Order {
        String id, reference, paymentId, mobile, userId, paymentMethod, bkashType, coupon;
        Trip trip;
        List<Integer> ticketIds;
        long value;
        boolean cancelled;
    }

    private final LaunchData data;
    private final Map<String, Boolean> paidPayments;
    // trip id -> ticket id -> device id that holds the cabin
    private final Map<String, Map<Integer, String>> reservations = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    // device id -> searches, newest first: {from, to, date}
    private final Map<String, LinkedList<String[]>> searches = new HashMap<>();
    private long nextOrderId = 1001;
    private int nextUserId = 1;

    LaunchBackend(LaunchData data, Map<String, Boolean> paidPayments) {
        this.data = data;
        this.paidPayments = paidPayments;
    }

    Reply handle(String path, Params p) {
        switch (path) {
            case "/handshake": return handshake(p);
            case "/user/registration": return registration(p);
            case "/user/login": return login(p);
            case "/trips/search": return searchTrips(p);
            case "/trips/recent-search": return recentSearch(p);
            case "/seat/layout": return seatLayout(p);
            case "/seat/reserve": return reserveSeat(p);
            case "/seat/release": return releaseSeat(p);
            case "/coupon/verify": return verifyCoupon(p);
            case "/discount": return discount(p);
            case "/trips/book": return bookTrip(p);
            case "/order/status": return orderStatus(p);
            case "/payment/gateway": return paymentGateway(p);
            case "/payment/fail": return paymentFail(p);
            case "/payment/success": return paymentSuccess(p);
            case "/bkash/verify": return bkashVerify(p);
            default:
                Matcher history = HISTORY.matcher(path);
                if (history.matches()) return tripHistory(history.group(1), history.group(2));
                return error(404, "There is no endpoint " + path + ".");
        }
    }

    private Reply handshake(Params p) {
        if (isOutdated(p)) return outdated();
        return ok(map("data", data.handshake));
    }

    private Reply registration(Params p) {
        String fullName = p.get("full_name").replaceAll("\\s+", " ");
        String mobile = p.get("mobile_number");
        String password = p.get("password");
        List<String> problems = new ArrayList<>();
        if (fullName.isEmpty() || fullName.length() > 63) problems.add("Enter your full name (1 to 63 characters).");
        if (!MOBILE.matcher(mobile).matches()) problems.add("Enter a valid mobile number.");
        if (password.length() < 6) problems.add("The password must be at least 6 characters long.");
        if (!password.equals(p.get("password_confirmation"))) problems.add("The password confirmation does not match.");
        if (!problems.isEmpty()) return error(422, problems.toArray(new String[0]));
        if (userByMobile(mobile) != null) return error(409, "The mobile number " + mobile + " is already registered.");

        User user = new User();
        user.id = String.valueOf(nextUserId++);
        int lastSpace = fullName.lastIndexOf(' ');
        user.firstName = lastSpace < 0 ? fullName : fullName.substring(0, lastSpace);
        user.lastName = lastSpace < 0 ? "" : fullName.substring(lastSpace + 1);
        user.mobile = mobile;
        user.passwordHash = hash(user.mobile + ":" + password);
        users.put(user.id, user);
        return ok(map("data", userJson(user)));
    }

    private Reply login(Params p) {
        User user = userByMobile(p.get("mobile_number"));
        if (user == null || !user.passwordHash.equals(hash(user.mobile + ":" + p.get("password")))) {
            return error(422, "Wrong mobile number or password.");
        }
        return ok(map("data", userJson(user)));
    }

    private Map<String, Object> userJson(User user) {
        return map("user_id", user.id, "first_name", user.firstName, "last_name", user.lastName,
                "mobile_number", user.mobile);
    }

    private User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) return user;
        }
        return null;
    }

    private Reply searchTrips(Params p) {
        LocalDate date;
        try {
            date = LocalDate.parse(p.get("date_of_journey"), DAY);
        } catch (DateTimeParseException e) {
            return error(422, "The journey date must be given as yyyy-MM-dd.");
        }
        Route route = route(p.get("from_city"), p.get("to_city"));
        if (route == null) {
            return error(404, "No launch runs from " + p.get("from_city") + " to " + p.get("to_city") + ".");
        }
        rememberSearch(p.get("android_device_id"), route, date);

        List<Trip> found = new ArrayList<>();
        for (Schedule schedule : data.trips) {
            Trip trip = schedule.route == route ? trip(schedule, date) : null;
            if (trip != null && trip.departure.isAfter(LocalDateTime.now())) found.add(trip);
        }
        found.sort((a, b) -> a.departure.compareTo(b.departure));
        List<Object> list = new ArrayList<>();
        for (Trip trip : found) list.add(tripJson(trip));
        return ok(map("data", map(
                "trip", map("total", list.size(), "list", list),
                "policy", map("ticket_policy", map("min", route.min, "max", route.max)))));
    }

    private Map<String, Object> tripJson(Trip trip) {
        Schedule schedule = trip.schedule;
        Set<Integer> taken = takenCabins(trip.id);
        int available = 0;
        for (Integer ticketId : schedule.vessel.cabins.keySet()) {
            if (!taken.contains(ticketId)) available++;
        }
        int lowestFare = Integer.MAX_VALUE;
        for (LaunchData.CabinClass cabinClass : schedule.vessel.classes.values()) {
            lowestFare = Math.min(lowestFare, cabinClass.fare);
        }
        List<Object> points = new ArrayList<>();
        for (Point point : schedule.route.boarding_points) {
            LocalDateTime at = trip.departure.plusMinutes(point.offset);
            points.add(map("trip_point_id", point.id, "location_name", point.name, "location_time", at.format(TIME),
                    "location_date", at.format(DAY), "location_description", point.description));
        }
        // The app sums the discount of every chosen cabin by short name, so a route with a
        // discount names every class of the vessel ("0" where none is set).
        Map<String, String> discount = new TreeMap<>();
        if (!schedule.route.discount.isEmpty()) {
            for (String shortName : schedule.vessel.classes.keySet()) {
                discount.put(shortName, schedule.route.discount.getOrDefault(shortName, "0"));
            }
        }
        return map(
                "trip_detail", map("mobile_booking_enabled", schedule.mobile_booking,
                        "trip_origin_time", trip.departure.format(TIME), "available_seats", available,
                        "bus_type", schedule.vessel.type_id, "bus_description", schedule.vessel.type_name,
                        "fare", lowestFare),
                "boarding_points", points,
                "trip_route", map("trip_id", trip.id, "trip_route_id", schedule.trip_route_id, "discount", discount),
                "operator", map("company_id", schedule.operator.company_id,
                        "company_name", schedule.operator.company_name));
    }

    private void rememberSearch(String deviceId, Route route, LocalDate date) {
        if (deviceId.isEmpty()) return;
        LinkedList<String[]> list = searches.computeIfAbsent(deviceId, k -> new LinkedList<>());
        String[] search = {route.from, route.to, date.format(DAY)};
        list.removeIf(s -> Arrays.equals(s, search));
        list.addFirst(search);
        while (list.size() > RECENT_SEARCHES) list.removeLast();
    }

    private Reply recentSearch(Params p) {
        List<Object> list = new ArrayList<>();
        for (String[] s : searches.getOrDefault(p.get("android_device_id"), new LinkedList<>())) {
            list.add(map("from_city", s[0], "to_city", s[1], "date_of_journey", s[2]));
        }
        return ok(map("data", list));
    }

    /**
     * A cabin is free (1) unless it is booked or held by another device; the cabins this device
     * holds are shown free, so that the app, which keeps its own selection, can release them.
     */
    private Reply seatLayout(Params p) {
        Trip trip = trip(p.get("trip_id"), p.get("trip_route_id"));
        if (trip == null) return error(404, "This trip was not found.");
        String deviceId = p.get("android_device_id");
        Set<Integer> booked = bookedCabins(trip.id);
        Map<Integer, String> held = reservations.getOrDefault(trip.id, new HashMap<>());
        List<Object> grid = new ArrayList<>();
        List<Object> floors = new ArrayList<>();
        for (int f = 0; f < trip.schedule.vessel.floors.size(); f++) {
            int[] rowsAndColumns = trip.schedule.vessel.grids.get(f);
            grid.add(map("row", rowsAndColumns[0], "column", rowsAndColumns[1]));
            List<Object> cells = new ArrayList<>();
            for (Cabin cabin : trip.schedule.vessel.floors.get(f)) {
                if (cabin == null) {
                    cells.add(map("ticket_id", 0, "seat_number", "", "seat_availability", 0, "seat_fare", 0,
                            "cabin_type", "", "cabin_seats", "", "cabin_type_name", "", "cabin_short_name", ""));
                    continue;
                }
                String holder = held.get(cabin.ticketId);
                boolean free = !booked.contains(cabin.ticketId) && (holder == null || holder.equals(deviceId));
                cells.add(map("ticket_id", cabin.ticketId, "seat_number", cabin.number,
                        "seat_availability", free ? 1 : 0, "seat_fare", cabin.cabinClass.fare,
                        "cabin_type", cabin.cabinClass.type, "cabin_seats", cabin.cabinClass.seats,
                        "cabin_type_name", cabin.cabinClass.name, "cabin_short_name", cabin.shortName));
            }
            floors.add(cells);
        }
        return ok(map("data", map("seat", map("grid", grid, "seat_numbers", floors),
                "seat_layout_query", map("trip_id", trip.id, "trip_route_id", trip.schedule.trip_route_id))));
    }

    /**
     * The app takes any answer holding the text "data" as done, and reads error.messages[0] from
     * a 200 answer otherwise (a non-2xx answer only gives its generic toast). So refusals are
     * HTTP 200 and their text never holds "data".
     */
    private Reply reserveSeat(Params p) {
        Trip trip = trip(p.get("trip_id"), p.get("trip_route_id"));
        String deviceId = p.get("android_device_id");
        if (trip == null) return refusal(404, "This trip was not found.");
        if (!"1".equals(trip.schedule.mobile_booking)) return refusal(403, "Cabins of this trip are sold by phone only.");
        if (!trip.departure.isAfter(LocalDateTime.now())) return refusal(410, "This launch has already left.");
        if (deviceId.isEmpty()) return refusal(422, "The device id is missing.");
        Cabin cabin = cabin(trip, p.get("ticket_id"));
        if (cabin == null) return refusal(404, "There is no such cabin on this launch.");
        if (bookedCabins(trip.id).contains(cabin.ticketId)) return refusal(409, "Cabin " + cabin.number + " is already booked.");
        Map<Integer, String> held = reservations.computeIfAbsent(trip.id, k -> new HashMap<>());
        String holder = held.get(cabin.ticketId);
        if (holder != null && !holder.equals(deviceId)) {
            return refusal(409, "Cabin " + cabin.number + " is being booked by someone else.");
        }
        held.put(cabin.ticketId, deviceId);
        return ok(map("data", map("ticket_id", cabin.ticketId, "seat_number", cabin.number, "status", "reserved")));
    }

    private Reply releaseSeat(Params p) {
        Trip trip = trip(p.get("trip_id"), p.get("trip_route_id"));
        if (trip == null) return refusal(404, "This trip was not found.");
        Cabin cabin = cabin(trip, p.get("ticket_id"));
        if (cabin == null) return refusal(404, "There is no such cabin on this launch.");
        Map<Integer, String> held = reservations.computeIfAbsent(trip.id, k -> new HashMap<>());
        String holder = held.get(cabin.ticketId);
        if (holder != null && holder.equals(p.get("android_device_id"))) {
            held.remove(cabin.ticketId);
        } else if (bookedCabins(trip.id).contains(cabin.ticketId)) {
            return refusal(409, "Cabin " + cabin.number + " is already booked.");
        } else if (holder != null) {
            return refusal(409, "Cabin " + cabin.number + " is held by someone else.");
        }
        return ok(map("data", map("ticket_id", cabin.ticketId, "seat_number", cabin.number, "status", "released")));
    }

    private int maxCabins(Schedule schedule) {
        return schedule.operator.max_cabins > 0 ? schedule.operator.max_cabins : schedule.route.max;
    }

    private Cabin cabin(Trip trip, String ticketId) {
        try {
            return trip.schedule.vessel.cabins.get(Integer.parseInt(ticketId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply verifyCoupon(Params p) {
        String code = p.get("coupon_code");
        int fare;
        try {
            fare = (int) Float.parseFloat(p.get("amount"));
        } catch (NumberFormatException e) {
            return error(422, "The fare amount is missing.");
        }
        if (!p.get("trip_id").isEmpty() && trip(p.get("trip_id"), null) == null) return error(404, "This trip was not found.");
        Coupon coupon = coupon(code);
        String problem = couponProblem(coupon, code, p.get("mobile_number"), fare);
        if (problem != null) return error(422, problem);
        int discount = Math.min(coupon.amount, fare);
        return ok(map("data", map("discount", String.valueOf(discount),
                "message", "<p>Coupon <b>" + coupon.code + "</b> applied: Tk " + discount + " off your fare.</p>")));
    }

    private Coupon coupon(String code) {
        for (Coupon coupon : data.coupons) {
            if (coupon.code.equalsIgnoreCase(code)) return coupon;
        }
        return null;
    }

    /** Null when the coupon may be used by this mobile number on this fare, else the reason. */
    private String couponProblem(Coupon coupon, String code, String mobile, int fare) {
        if (coupon == null) return "The coupon code " + code + " is not valid.";
        if (LocalDateTime.now().isAfter(LocalDateTime.parse(coupon.valid_till, DATE_TIME))) {
            return "The coupon " + coupon.code + " has expired.";
        }
        if (fare < coupon.min_fare) return "The coupon " + coupon.code + " needs a fare of at least Tk " + coupon.min_fare + ".";
        if (mobileKey(mobile).isEmpty()) return "Enter a valid mobile number.";
        int uses = 0;
        for (Order order : orders) {
            if (!order.cancelled && coupon.code.equalsIgnoreCase(order.coupon) && order.mobile.equals(mobileKey(mobile))) uses++;
        }
        if (uses >= coupon.uses_per_mobile) {
            return "The coupon " + coupon.code + " can be used " + coupon.uses_per_mobile + " time(s) per mobile number; it has been used already.";
        }
        return null;
    }

    /**
     * The app-specific discount: the route discount the app has summed (rennevio_discount) is
     * granted to a mobile number's first app_discount_orders orders; nth_order counts this one.
     */
    private Reply discount(Params p) {
        String mobile = mobileKey(p.get("mobile_number"));
        if (mobile.isEmpty()) return error(422, "Enter a valid mobile number.");
        float routeDiscount;
        try {
            routeDiscount = Float.parseFloat(p.get("rennevio_discount"));
        } catch (NumberFormatException e) {
            return error(422, "The discount amount is missing.");
        }
        int nth = orderCount(mobile) + 1;
        return ok(map("data", map("rennevio_discount", nth <= data.app_discount_orders ? routeDiscount : 0f, "nth_order", nth)));
    }

    private int orderCount(String mobile) {
        int count = 0;
        for (Order order : orders) {
            if (!order.cancelled && order.mobile.equals(mobile)) count++;
        }
        return count;
    }

    /**
     * Order value = cabin fares + per-cabin fee - discount (a coupon replaces the route discount)
     * + the COD fee of the area (cash on delivery) or the bKash fee (bKash), as the app counts it.
     */
    private Reply bookTrip(Params p) {
        if (isOutdated(p)) return outdated();
        Trip trip = trip(p.get("trip_id"), p.get("trip_route_id"));
        if (trip == null) return error(404, "This trip was not found.");
        Schedule schedule = trip.schedule;
        if (!"1".equals(schedule.mobile_booking)) return error(403, "Cabins of this trip are sold by phone only.");
        if (!trip.departure.isAfter(LocalDateTime.now())) return error(410, "This launch has already left.");
        String deviceId = p.get("android_device_id");

        Set<Integer> ticketIds = new LinkedHashSet<>();
        for (String ticketId : p.list("ticket_id")) {
            Cabin cabin = cabin(trip, ticketId.trim());
            if (cabin == null) return error(422, "There is no cabin " + ticketId + " on this launch.");
            ticketIds.add(cabin.ticketId);
        }
        int count = ticketIds.size();
        if (count < schedule.route.min || count > maxCabins(schedule)) {
            return error(422, "Choose " + schedule.route.min + " to " + maxCabins(schedule) + " cabins.");
        }
        Set<Integer> booked = bookedCabins(trip.id);
        Map<Integer, String> held = reservations.getOrDefault(trip.id, new HashMap<>());
        int fares = 0;
        int routeDiscount = 0;
        for (Integer ticketId : ticketIds) {
            Cabin cabin = schedule.vessel.cabins.get(ticketId);
            if (booked.contains(ticketId)) return error(409, "Cabin " + cabin.number + " is already booked.");
            if (deviceId.isEmpty() || !deviceId.equals(held.get(ticketId))) {
                return error(409, "Cabin " + cabin.number + " is not reserved for you; please choose it again.");
            }
            fares += cabin.cabinClass.fare;
            routeDiscount += Integer.parseInt(schedule.route.discount.getOrDefault(cabin.shortName, "0"));
        }
        if (!allFilled(p.list("contact_name"), count)) return error(422, "Enter a passenger name for every cabin.");
        if (!allFilled(p.list("gender"), count)) return error(422, "Choose a gender for every cabin.");
        if (schedule.route.passport && !allFilled(p.list("passport_number"), count)) {
            return error(422, "Enter a passport number for every cabin.");
        }
        if (p.get("primary_contact_name").isEmpty()) return error(422, "Enter the contact person's name.");
        String mobile = p.get("mobile_number");
        if (!MOBILE.matcher(mobile).matches()) return error(422, "Enter a valid mobile number.");
        boolean pointOfRoute = false;
        for (Point point : schedule.route.boarding_points) {
            if (String.valueOf(point.id).equals(p.get("boarding_point_id"))) pointOfRoute = true;
        }
        if (!pointOfRoute) return error(422, "Choose a boarding point of this trip.");

        JsonObject handshake = data.handshake;
        long hoursLeft = Duration.between(LocalDateTime.now(), trip.departure).toHours();
        String method = p.get("payment_method");
        String bkashType = p.get("bkash_type");
        int codFee = 0;
        if (method.equals("1")) {
            if (!methodOpen("cash_on_delivery", hoursLeft)) return error(422, "Cash on delivery is not available for this trip.");
            JsonObject area = null;
            for (com.google.gson.JsonElement element : handshake.getAsJsonArray("cod_coverages")) {
                JsonObject coverage = element.getAsJsonObject();
                if (coverage.get("area_id").getAsString().equals(p.get("area"))
                        && coverage.get("city_id").getAsString().equals(p.get("city"))) area = coverage;
            }
            if (area == null) return error(422, "Cash on delivery does not reach this area.");
            if (p.get("address_1").isEmpty() || p.get("first_name").isEmpty() || p.get("last_name").isEmpty()) {
                return error(422, "Enter the delivery address and the receiver's name.");
            }
            codFee = Math.round(area.get("cod_fees").getAsFloat());
        } else if (method.equals("2")) {
            boolean open = methodOpen("mobile_banking", hoursLeft)
                    || (bkashType.equals("0") && handshake.get("bkash_offline_payment").getAsBoolean())
                    || (bkashType.equals("1") && handshake.get("bkash_online_payment").getAsBoolean());
            if (!open || !(bkashType.equals("0") || bkashType.equals("1"))) return error(422, "bKash payment is not available for this trip.");
        } else if (method.equals("3")) {
            if (!methodOpen("credit_or_debit_card", hoursLeft) && !methodOpen("internet_banking", hoursLeft)) {
                return error(422, "Card and internet banking payment is not available for this trip.");
            }
        } else {
            return error(422, "Choose a payment method.");
        }

        String couponCode = p.get("coupon_code");
        int discount;
        if (!couponCode.isEmpty()) {
            Coupon coupon = coupon(couponCode);
            String problem = couponProblem(coupon, couponCode, mobile, fares);
            if (problem != null) return error(422, problem);
            discount = Math.min(coupon.amount, fares);
            couponCode = coupon.code;
        } else {
            boolean appDiscount = handshake.get("app_specific_discount").getAsBoolean();
            discount = !appDiscount || orderCount(mobileKey(mobile)) < data.app_discount_orders ? routeDiscount : 0;
            couponCode = null;
        }
        float base = fares + handshake.get("rennevio_fee").getAsFloat() * count - discount;
        float gatewayFee = 0;
        if (method.equals("2")) {
            float percentage = handshake.get("bkash_fee").getAsFloat();
            gatewayFee = (float) Math.ceil(Math.ceil(base / (1 - percentage / 100)) - base);
        }

        Order order = new Order();
        order.id = String.valueOf(nextOrderId++);
        order.reference = "RNV" + order.id;
        order.paymentId = "PAY" + order.id;
        order.trip = trip;
        order.ticketIds = new ArrayList<>(ticketIds);
        order.mobile = mobileKey(mobile);
        order.userId = users.containsKey(p.get("user_id")) ? p.get("user_id") : null;
        order.paymentMethod = method;
        order.bkashType = bkashType;
        order.coupon = couponCode;
        order.value = Math.round(base + codFee + gatewayFee);
        orders.add(order);
        for (Integer ticketId : ticketIds) held.remove(ticketId);

        String cabins = cabinNumbers(order);
        String message;
        if (method.equals("1")) {
            message = "Cabin " + cabins + " on " + schedule.vessel.name + " is booked. Please pay Tk " + order.value
                    + " to our agent when the ticket is delivered to " + p.get("address_1") + ".";
        } else if (method.equals("2") && bkashType.equals("0")) {
            message = "Cabin " + cabins + " on " + schedule.vessel.name + " is booked. Send Tk " + order.value
                    + " to bKash merchant " + data.bkash_merchant_number + " and verify the transaction with reservation reference <b>" + order.reference + "</b>.";
        } else {
            message = "Cabin " + cabins + " on " + schedule.vessel.name + " is held for payment <b>" + order.paymentId
                    + "</b> of Tk " + order.value + ".";
        }
        return ok(map("data", map("message", message, "order_id", order.id, "reservation_reference", order.reference,
                "payment_id", order.paymentId, "order_value", String.valueOf(order.value))));
    }

    private boolean methodOpen(String name, long hoursLeft) {
        JsonObject method = data.handshake.getAsJsonObject("payment_methods").getAsJsonObject(name);
        return method.get("active").getAsBoolean() && hoursLeft >= method.get("hours").getAsInt();
    }

    private boolean allFilled(List<String> values, int count) {
        if (values.size() < count) return false;
        for (int i = 0; i < count; i++) {
            if (values.get(i) == null || values.get(i).trim().isEmpty()) return false;
        }
        return true;
    }

    private String cabinNumbers(Order order) {
        StringBuilder numbers = new StringBuilder();
        for (Integer ticketId : order.ticketIds) {
            if (numbers.length() > 0) numbers.append(", ");
            numbers.append(order.trip.schedule.vessel.cabins.get(ticketId).number);
        }
        return numbers.toString();
    }

    /** Cash on delivery and offline bKash orders are booked at once; the others once paid. */
    private boolean isPayLater(Order order) {
        return order.paymentMethod.equals("1") || (order.paymentMethod.equals("2") && order.bkashType.equals("0"));
    }

    private boolean isPaid(Order order) {
        return Boolean.TRUE.equals(paidPayments.get(order.paymentId));
    }

    /** The app asks with the payment id (TicketDetailsFragment), so either id finds the order. */
    private Reply orderStatus(Params p) {
        Order order = order(p.get("order_id"));
        if (order == null) return error(404, "There is no order " + p.get("order_id") + ".");
        String status;
        String message;
        if (order.cancelled) {
            status = "FAILED";
            message = "The payment failed, so reservation " + order.reference + " is cancelled.";
        } else if (isPaid(order)) {
            status = "BOOKED";
            message = "Payment received. Your ticket " + order.reference + " is confirmed.";
        } else if (isPayLater(order)) {
            status = "BOOKED";
            message = "Your ticket " + order.reference + " is booked; Tk " + order.value + " is due.";
        } else {
            status = "PENDING";
            message = "The payment for " + order.reference + " has not been received.";
        }
        return ok(map("message", message, "data", map("order_status", status)));
    }

    private Order order(String id) {
        for (Order order : orders) {
            if (order.id.equals(id) || order.paymentId.equals(id)) return order;
        }
        return null;
    }

    /** The card and online bKash gateway can't be had: its page takes no payment. */
    private Reply paymentGateway(Params p) {
        Order order = order(p.get("payment_id"));
        if (order == null || !order.paymentId.equals(p.get("payment_id"))) {
            return page(404, "Payment not found", "There is no payment " + escape(p.get("payment_id")) + ".");
        }
        if (order.cancelled) return page(200, "Payment cancelled", "Payment " + order.paymentId + " was cancelled.");
        // The gateway ends on the app's success or fail URL with its message; a payment that test
        // code set paid goes to success.
        if (isPaid(order)) {
            return page(200, "Payment " + order.paymentId, "Payment " + order.paymentId + " has been received.</p>"
                    + "<p><a href=\"/launch/payment/success?payment_id=" + order.paymentId + "&amp;message="
                    + URLEncoder.encode("Payment " + order.paymentId + " received.", StandardCharsets.UTF_8) + "\">Return to the app</a>");
        }
        return page(200, "Payment " + order.paymentId,
                "Amount: Tk " + order.value + " for reservation " + order.reference + ".</p>"
                        + "<p>The payment gateway is not available here, so this payment can't be taken.</p>"
                        + "<p><a href=\"/launch/payment/fail?payment_id=" + order.paymentId + "&amp;message="
                        + URLEncoder.encode("Payment " + order.paymentId + " could not be taken.", StandardCharsets.UTF_8) + "\">Return to the app</a>");
    }

    /** An unpaid online order whose payment failed is cancelled; its cabins are free again. */
    private Reply paymentFail(Params p) {
        Order order = order(p.get("payment_id"));
        if (order == null) return page(404, "Payment not found", "There is no payment " + escape(p.get("payment_id")) + ".");
        if (!isPaid(order) && !isPayLater(order)) order.cancelled = true;
        return page(200, "Payment failed", order.cancelled
                ? "Payment " + order.paymentId + " failed; reservation " + order.reference + " is cancelled."
                : "Payment " + order.paymentId + " stays as it was.");
    }

    /** Marks nothing: only the gateway could tell that a payment went through. */
    private Reply paymentSuccess(Params p) {
        Order order = order(p.get("payment_id"));
        if (order == null) return page(404, "Payment not found", "There is no payment " + escape(p.get("payment_id")) + ".");
        return page(200, "Payment " + order.paymentId, isPaid(order)
                ? "Payment " + order.paymentId + " has been received."
                : "No payment has been received for " + order.paymentId + ".");
    }

    /** bKash transaction checking is a billing service that can't be had: nothing is verified. */
    private Reply bkashVerify(Params p) {
        Order order = null;
        for (Order candidate : orders) {
            if (candidate.reference.equalsIgnoreCase(p.get("reservation_ref"))) order = candidate;
        }
        if (order == null) return error(404, "There is no reservation " + p.get("reservation_ref") + ".");
        return error(402, "The bKash transaction " + p.get("bkash_transaction_id") + " could not be verified; reservation "
                + order.reference + " is not paid yet.");
    }

    private Reply tripHistory(String userId, String kind) {
        if (!users.containsKey(userId)) return error(404, "User not found.");
        List<Object> list = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Order order : orders) {
            if (!userId.equals(order.userId)) continue;
            String orderKind = order.cancelled ? "cancelled" : order.trip.departure.isBefore(now) ? "past" : "upcoming";
            if (!orderKind.equals(kind)) continue;
            list.add(map("pnr", order.reference, "journey_date", order.trip.departure.format(DATE_TIME),
                    "origin_city", order.trip.schedule.route.from, "destination_city", order.trip.schedule.route.to,
                    "company_name", order.trip.schedule.operator.company_name, "order_value", String.valueOf(order.value)));
        }
        return ok(map("data", map("trips", map("list", list))));
    }

    private Route route(String from, String to) {
        for (Route route : data.routes) {
            if (route.from.equalsIgnoreCase(from.trim()) && route.to.equalsIgnoreCase(to.trim())) return route;
        }
        return null;
    }

    private Trip trip(Schedule schedule, LocalDate date) {
        String day = date.getDayOfWeek().name().substring(0, 3);
        if (!schedule.days.contains("DAILY") && !schedule.days.contains(day)) return null;
        Trip trip = new Trip();
        trip.schedule = schedule;
        trip.id = schedule.trip_id + date.format(TRIP_DAY);
        trip.departure = date.atTime(LocalTime.parse(schedule.departure, TIME));
        return trip;
    }

    /** The trip of a date-bound trip id; a trip route id, when given, must be the trip's. */
    private Trip trip(String tripId, String tripRouteId) {
        if (!tripId.matches("\\d{9,}")) return null;
        LocalDate date;
        try {
            date = LocalDate.parse(tripId.substring(tripId.length() - 8), TRIP_DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
        String scheduleId = tripId.substring(0, tripId.length() - 8);
        for (Schedule schedule : data.trips) {
            if (String.valueOf(schedule.trip_id).equals(scheduleId)
                    && (tripRouteId == null || schedule.trip_route_id.equals(tripRouteId))) {
                return trip(schedule, date);
            }
        }
        return null;
    }

    private Set<Integer> bookedCabins(String tripId) {
        Set<Integer> booked = new HashSet<>();
        for (Order order : orders) {
            if (!order.cancelled && order.trip.id.equals(tripId)) booked.addAll(order.ticketIds);
        }
        return booked;
    }

    private Set<Integer> takenCabins(String tripId) {
        Set<Integer> taken = bookedCabins(tripId);
        taken.addAll(reservations.getOrDefault(tripId, new HashMap<>()).keySet());
        return taken;
    }

    /** A mobile number as its last ten digits, so "01712345678" and "001712345678" match. */
    private static String mobileKey(String mobile) {
        String digits = mobile.replaceAll("\\D", "");
        return digits.length() < 10 ? "" : digits.substring(digits.length() - 10);
    }

    private boolean isOutdated(Params p) {
        String version = p.get("android_app_version");
        return version.isEmpty() || data.outdated_versions.contains(version);
    }

    private Reply outdated() {
        List<String> messages = data.update_messages;
        return new Reply(426, map("error", map("code", 801, "message", String.join(" ", messages), "messages", messages)), null);
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(Object json) { return new Reply(200, json, null); }

    /**
     * {"error":{"code":status,"message":first,"messages":[...]}}: the app reads "messages" (most
     * screens) or the single "message" (booking).
     */
    private static Reply error(int status, String... messages) {
        return new Reply(status, map("error", map("code", status, "message", messages[0], "messages", Arrays.asList(messages))), null);
    }

    /** A refused cabin: HTTP 200 with the error, as the cabin screen reads it. */
    private static Reply refusal(int code, String message) {
        return new Reply(200, error(code, message).json, null);
    }

    private static Reply page(int status, String title, String text) {
        return new Reply(status, null, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
