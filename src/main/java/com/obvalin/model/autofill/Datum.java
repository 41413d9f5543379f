/*
 * Gson-mapped holder for one customer suggestion; each @SerializedName ties a snake_case JSON key
 * to a camelCase field.
 */
package com.obvalin.model.autofill;

import com.google.gson.annotations.SerializedName;

/**
 * One customer suggested by autocomplete.
 */
public class Datum {

    /**
     * A key that is missing from the answer leaves its field null.
     */
    @SerializedName("customer_phone")
    private String customerPhone;
    @SerializedName("customer_username")
    private String customerUsername;
    @SerializedName("customer_address")
    private String customerAddress;
    @SerializedName("customer_email")
    private String customerEmail;

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }
}
