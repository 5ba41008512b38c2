package com.elvalio.itelmobiledialer.util;

import com.hbb20.CCPCountry;

import java.util.List;

/**
 * Country names, dialing codes and flag images, index by index, from the country table that
 * com.hbb20:ccp ships.
 */
public class CountryUtils {
    public static final String[] countryNames;
    public static final String[] countryCodes;
    public static final int[] flagResIds;

    static {
        // The three arrays share one index, so entry i of each describes the same country.
        List<CCPCountry> countries = CCPCountry.getLibraryMasterCountriesEnglish();
        countryNames = new String[countries.size()];
        countryCodes = new String[countries.size()];
        flagResIds = new int[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            countryNames[i] = countries.get(i).getName();
            countryCodes[i] = countries.get(i).getPhoneCode();
            flagResIds[i] = countries.get(i).getFlagID();
        }
    }

    /** The index of the country of that name, or -1. */
    public static int getCountryIndex(String countryName) {
        for (int i = 0; i < countryNames.length; i++) {
            // Case is ignored and the first match wins; a null name never matches.
            if (countryNames[i].equalsIgnoreCase(countryName)) {
                return i;
            }
        }
        return -1;
    }
}
