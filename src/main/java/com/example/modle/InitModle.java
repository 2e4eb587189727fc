/*
 * Response model for startup data: the isnewversion string, a list of dishTypeNames and a list of
 * ProvinceModle entries in usearea, each field reached through a getter and setter.
 */
package com.example.modle;

import java.util.List;

public class InitModle extends BaseModle
{
	
	private String isnewversion;
	private List<String> dishTypeNames;
	/**
	 * Filled through setUsearea, whose parameter is stored as given, so later changes to that list
	 * show here too.
	 */
	private List<ProvinceModle> usearea;
	
	public String getIsnewversion() {
		return isnewversion;
	}
	public List<String> getDishTypeNames() {
		return dishTypeNames;
	}
	public void setDishTypeNames(List<String> dishTypeNames) {
		this.dishTypeNames = dishTypeNames;
	}
	public void setIsnewversion(String isnewversion) {
		this.isnewversion = isnewversion;
	}
	public List<ProvinceModle> getUsearea() {
		return usearea;
	}
	public void setUsearea(List<ProvinceModle> list) {
		this.usearea = list;
	}
	
}
