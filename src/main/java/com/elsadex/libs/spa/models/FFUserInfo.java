package com.elsadex.libs.spa.models;

/**
 * The name, contact and address details that the address picker hands to the page.
 */
public class FFUserInfo {
    public final String email;
    public final String street;
    public final String city;
    public final String region;
    public final String postalCode;
    public final String phone;
    public final String firstName;
    public final String lastName;

    public FFUserInfo(String email, String street, String city, String region, String postalCode,
                      String phone, String firstName, String lastName) {
        this.email = email;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
