/*
 * Gson-mapped account with login, packet name, last channel and packet expiry, where the expiry
 * arrives as a string of Unix seconds and is cached as a parsed Long. Both setters keep the string
 * and the cache in step. The getter parses lazily when only the string is known, as after Gson
 * fills the string field directly.
 */
package org.garrivel.android.tvlab.data.source.remote.model.login;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Account {

    @SerializedName("login")
    private String login;
    @SerializedName("packet_name")
    private String packetName;
    @SerializedName("last_channel")
    private String lastChannel;
    @SerializedName("packet_expire")
    private String packetExpirationUnixTimeSecondsString;

    // For caching
    Long expirationTimeSeconds;

    // Sets only the login; the other fields stay null until their setters run.
    public Account(String name) {
        this.login = name;
    }

    public String getLogin() {
        return login;
    }

    public String getPacketName() {
        return packetName;
    }

    public String getLastChannel() {
        return lastChannel;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    public String getPacketExpirationUnixTimeSecondsString() {
        return packetExpirationUnixTimeSecondsString;
    }
    // Clearing the cache before calling the getter forces a fresh parse of the new string; without
    // it the old value would still be returned. A non-numeric string logs an error and leaves the
    // cache null.
    public void setPacketExpirationUnixTimeSecondsString(String packetExpirationUnixTimeSecondsString) {
        this.packetExpirationUnixTimeSecondsString = packetExpirationUnixTimeSecondsString;
        expirationTimeSeconds = null;
        getPacketExpirationUnixTimeSeconds();
    }

    // Stores the Long as the cache and its decimal text as the string, so 12345L gives "12345" and
    // the getter returns the cached value without parsing.
    public void setPacketExpirationUnixTimeSeconds(Long packetExpirationUnixTimeSeconds) {
        this.expirationTimeSeconds = packetExpirationUnixTimeSeconds;
        this.packetExpirationUnixTimeSecondsString = String.valueOf(packetExpirationUnixTimeSeconds);
    }

    public Long getPacketExpirationUnixTimeSeconds() {
        // A null string means no expiry. The check runs before the cache lookup.
        if (packetExpirationUnixTimeSecondsString == null) return null;
        if (expirationTimeSeconds != null) return expirationTimeSeconds;
        // On a NumberFormatException the cache stays null, so every later call parses and logs
        // again.
        try {
            expirationTimeSeconds = Long.parseLong(packetExpirationUnixTimeSecondsString);
        } catch (NumberFormatException ne) {
            Log.e(Account.class.getSimpleName(), "getPacketExpirationUnixTimeSeconds: NumberFormatException");
        }
        return expirationTimeSeconds;
    }

    public void setLastChannel(String lastChannel) {
        this.lastChannel = lastChannel;
    }

}
