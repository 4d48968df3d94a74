/*
 * Each setter only stores its value; infoType is not checked against the three documented types.
 */
package com.pgame.sdkall.entity;

/**
 * Stand-in for the channel SDK's role report. Type 0 is a new role, 1 entering a server, 2 a
 * level-up.
 */
public class RoleInfos {
	private int infoType;
	private String roleId;
	private String roleLevel;
	private String serverId;
	private String roleName;
	private String serverName;
	private String createRoleTime;
	private String balance;
	private String partyName;
	private String roleUpLevelTime;

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setCreateRoleTime(String createRoleTime) {
		this.createRoleTime = createRoleTime;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setRoleUpLevelTime(String roleUpLevelTime) {
		this.roleUpLevelTime = roleUpLevelTime;
	}
}
