// Stand-in for the ssy185 channel SDK's role data: keeps what the game sets.
package com.ssy185.sdk;

public class UserExtraData {
    private int dataType, serverID, moneyNum;
    private String roleID, roleName, roleLevel, serverName, vip;
    private long roleCreateTime, roleLevelUpTime;

    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVip(String vip) { this.vip = vip; }

    @Override
    public String toString() {
        return dataType + "," + serverID + "," + serverName + "," + roleID + "," + roleName + "," + roleLevel + ","
                + moneyNum + "," + vip + "," + roleCreateTime + "," + roleLevelUpTime;
    }
}
