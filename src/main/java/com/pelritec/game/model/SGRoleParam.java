/*
 * Holds the data for one role (name, level, operation type, description, pass-through string and
 * account ID) together with one of two callback interfaces. Each constructor fills a different
 * subset of fields and leaves the rest null until a setter assigns them. Getters and setters
 * expose every field.
 */
package com.pelritec.game.model;

import com.pelritec.game.interf.SGReportDataBackInf;
import com.pelritec.game.interf.SGRoleOptCallBackInf;

import java.io.Serializable;

public class SGRoleParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String roleName;// 角色名称
	private String level; //角色等级
	private String type;//操作类型
	private String desc;// 角色介绍
	private String extendStr;// 透传参数
	private String roleId;//角色账号ID
	private SGRoleOptCallBackInf callBack;
	private SGReportDataBackInf reportDataBack;

	public SGRoleParam() {

	}

	/**
	 * This is the only constructor that sets roleId and type. Its callBack argument is stored in
	 * reportDataBack, so getCallBack() returns null for objects built this way.
	 */
	public SGRoleParam(String roleId,String roleName, String level, String type,
			String desc, String extendStr, SGReportDataBackInf callBack) {
		super();
		this.roleId = roleId;
		this.roleName = roleName;
		this.level = level;
		this.type = type;
		this.desc = desc;
		this.extendStr = extendStr;
		this.reportDataBack = callBack;
	}

	/**
	 * Leaves roleId, type and reportDataBack null, and stores the callback in callBack.
	 */
	public SGRoleParam(String roleName, String level, String desc,
			String extendStr, SGRoleOptCallBackInf callBack) {
		super();
		this.roleName = roleName;
		this.level = level;
		this.desc = desc;
		this.extendStr = extendStr;
		this.callBack = callBack;
	}
	
	/**
	 * Works like the five-argument form but also leaves level null.
	 */
	public SGRoleParam(String roleName, String desc,
			String extendStr,  SGRoleOptCallBackInf callBack ) {
		super();
		this.roleName = roleName;
		this.desc = desc;
		this.extendStr = extendStr;
		this.callBack = callBack;
		
	}
	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExtendStr() {
		return extendStr;
	}

	public void setExtendStr(String extendStr) {
		this.extendStr = extendStr;
	}

	public SGRoleOptCallBackInf getCallBack() {
		return callBack;
	}

	public void setCallBack(SGRoleOptCallBackInf callBack) {
		this.callBack = callBack;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public SGReportDataBackInf getReportDataBack() {
		return reportDataBack;
	}

	public void setReportDataBack(SGReportDataBackInf reportDataBack) {
		this.reportDataBack = reportDataBack;
	}

	
}
