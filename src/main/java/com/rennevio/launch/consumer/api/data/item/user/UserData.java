package com.rennevio.launch.consumer.api.data.item.user;

/**
 * The registered or logged-in user. The fields carry their JSON key as Java name.
 */
public class UserData {

    private String user_id;

    private String first_name;

    private String last_name;

    private String mobile_number;

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
