/*
 * Pairs a country name with its currency; both are set once in the constructor and there are no
 * setters, so an instance never changes.
 */
package com.quateno.admin.DataBase;

public class StoreRegionModel {
    private String country_name;
    private String currency;

    public StoreRegionModel(String country_name, String currency) {
        this.country_name = country_name;
        this.currency = currency;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCurrency() {
        return currency;
    }
}
