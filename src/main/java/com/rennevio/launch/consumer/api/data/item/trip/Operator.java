/*
 * The "operator" object of a trip: the operating company's numeric id and display name, as Gson
 * reads them.
 */
package com.rennevio.launch.consumer.api.data.item.trip;

import com.google.gson.annotations.SerializedName;

public class Operator {

    @SerializedName("company_id")
    private int companyId;

    @SerializedName("company_name")
    private String companyName;

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
