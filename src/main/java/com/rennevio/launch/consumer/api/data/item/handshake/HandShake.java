package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

/**
 * Response envelope in which the "data" key fills handShakeData and the "error" key fills error.
 */
public class HandShake {

    @SerializedName("data")
    private HandShakeData handShakeData;

    @SerializedName("error")
    private Error error;

    /**
     * No-argument constructor that Gson can call before it fills the fields.
     */
    public HandShake() {

    }

    public HandShake(HandShakeData handShakeData, Error error) {
        this.handShakeData = handShakeData;
        this.error = error;
    }

    public HandShakeData getHandShakeData() {
        return handShakeData;
    }

    public void setHandShakeData(HandShakeData handShakeData) {
        this.handShakeData = handShakeData;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HandShake)) return false;

        HandShake shake = (HandShake) o;

        // Both fields must be non-null on this object, or this line and hashCode throw
        // NullPointerException.
        if (!handShakeData.equals(shake.handShakeData)) return false;
        return error.equals(shake.error);
    }

    @Override
    public int hashCode() {
        // Example: field hashes 2 and 5 give 31 * 2 + 5 = 67.
        int result = handShakeData.hashCode();
        result = 31 * result + error.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "HandShake{" +
                "handShakeData=" + handShakeData +
                ", error=" + error +
                '}';
    }
}
