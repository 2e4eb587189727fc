/*
 * Response model holding a list of Diskroom items and the isendpage string, with any further
 * fields coming from BaseModle.
 */
package com.example.modle;

import java.util.List;

public class DiskroomModle extends BaseModle
{
	
	private String isendpage;
	
	private List<Diskroom> data;

	public String getIsendpage() {
		return isendpage;
	}

	public void setIsendpage(String isendpage) {
		this.isendpage = isendpage;
	}

	public List<Diskroom> getData() {
		return data;
	}

	public void setData(List<Diskroom> data) {
		this.data = data;
	}
	
}
