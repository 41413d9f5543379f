/*
 * Stand-in for com.mukesh:country-picker, which no registry here serves; not the real library.
 * Regions and dial codes come from libphonenumber, names from java.util.Locale.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country with its ISO code and dial code.
 */
public class Country {

    final String name;
    final String code;
    final String dialCode;

    private Country(String code, int countryCode) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
        this.dialCode = "+" + countryCode;
    }

    /**
     * The country for an ISO region code, or null when libphonenumber has no dial code for it.
     */
    static Country forRegion(String region) {
        String code = region.toUpperCase(Locale.US);
        int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        return countryCode == 0 ? null : new Country(code, countryCode);
    }

    /**
     * Every region libphonenumber supports, sorted by name.
     */
    static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(forRegion(region));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }

    /**
     * The country of the SIM card, or null when the SIM gives none.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        return iso == null || iso.isEmpty() ? null : forRegion(iso);
    }

    /**
     * Dial code with a leading "+", e.g. "+91".
     */
    public String getDialCode() {
        return dialCode;
    }
}
