package com.elvalio.itelmobiledialer.util;

import com.hbb20.CCPCountry;

import java.util.HashMap;
import java.util.Map;

/**
 * Country facts by English country name; the flags are the ccp library's own images.
 */
public class CountryData {

    public static final Map<String, CountryData> countryMap = new HashMap<>();

    static {
        for (CCPCountry country : CCPCountry.getLibraryMasterCountriesEnglish()) {
            // Keyed by name, so a later country with the same name replaces the earlier one;
            // lookups need the exact English name, case included.
            countryMap.put(country.getName(), new CountryData(country.getFlagID()));
        }
    }

    public final int flagResId;

    CountryData(int flagResId) {
        this.flagResId = flagResId;
    }
}
