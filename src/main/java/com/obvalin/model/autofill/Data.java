package com.obvalin.model.autofill;

import java.util.List;

/**
 * Customers matching an autocomplete query.
 */
public class Data {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
