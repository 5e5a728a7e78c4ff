package com.telvonix.sdk.entity;

/**
 * The player's role, as the game last reported it.
 */
public class GameInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String zoneId;
    public String zoneName;
    public String vip;
}
