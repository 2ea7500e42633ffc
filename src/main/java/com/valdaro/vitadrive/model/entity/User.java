/*
 * Holds a user's ssid, phone number, names and avatar URL on top of the inherited id. These fields
 * have getters only, so only the id can be set through this class.
 */
package com.valdaro.vitadrive.model.entity;

public class User extends AbstractEntity {
    private String ssid;
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String avatarURL;

    public User() {
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getAvatarURL() {
        return this.avatarURL;
    }
}
