/*
 * Holds one game role's area, zone, identity, level, VIP level, guild, balance and creation time,
 * plus four event names whose text equals their names; areaId is an int, every other field text.
 */
package com.dh.platform.entities;

/**
 * The game's role, as the game reports it with setGameUserInfo.
 */
public class DHPlatformGameUserInfo {

	public static final String CREATE_ROLE = "CREATE_ROLE";
	public static final String LOGIN_GAME = "LOGIN_GAME";
	public static final String LEVEL_UP = "LEVEL_UP";
	public static final String EXIT_GAME = "EXIT_GAME";

	private int areaId;
	private String areaName;
	private String zoneId;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String roleVipLevel;
	private String userGuild;
	private String roleBalance;
	private String roleCTime;

	/**
	 * Only area, zone, role id, level and VIP level can be read, and the class has no setters.
	 */
	public int getAreaId() {
		return areaId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleVipLevel() {
		return roleVipLevel;
	}
}
