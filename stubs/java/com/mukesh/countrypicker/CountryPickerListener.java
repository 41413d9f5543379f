/*
 * Stand-in for com.mukesh:country-picker, which no registry here serves; not the real library.
 */
package com.mukesh.countrypicker;

/**
 * Told which country was tapped in a {@link CountryPicker}.
 */
public interface CountryPickerListener {

    /**
     * @param dialCode e.g. "+91"
     * @param flagDrawableResID 0: this stand-in has no flag images
     */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
