/*
 * Gson model for a reply that carries a "data" object, an "error" object or both, mapped to
 * HandShakeData and the Error type from the bkash package. Equality and hashing cover both fields,
 * so two replies parsed from the same JSON compare equal only when HandShakeData and Error define
 * value equality themselves.
 */
package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.bkash.Error;

public class HandShake {

    @SerializedName("data")
    private HandShakeData handShakeData;

    @SerializedName("error")
    private Error error;

    /**
     * The no-argument constructor lets Gson create the object before it fills the fields.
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
        // instanceof also accepts subclasses and is false for a null argument.
        if (!(o instanceof HandShake)) return false;

        HandShake shake = (HandShake) o;

        // Either field may be null, as in a reply with only "data" or only "error".
        if (handShakeData != null ? !handShakeData.equals(shake.handShakeData) : shake.handShakeData != null) return false;
        return error != null ? error.equals(shake.error) : shake.error == null;
    }

    @Override
    public int hashCode() {
        // Example: field hashes 2 and 5 give 31 * 2 + 5 = 67. A null field counts as 0.
        int result = handShakeData != null ? handShakeData.hashCode() : 0;
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and a null field prints as "null".
        return "HandShake{" +
                "handShakeData=" + handShakeData +
                ", error=" + error +
                '}';
    }
}
