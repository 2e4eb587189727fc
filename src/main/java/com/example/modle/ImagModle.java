/*
 * Plain holder of two image path strings, origImage and thumImage, with a getter and setter for
 * each and no other state or logic.
 */
package com.example.modle;

public class ImagModle
{
	/**
	 * Both fields stay null until set, and nothing checks one against the other or derives one
	 * from it.
	 */
	private String origImage;
	private String thumImage;

	/**
	 * @return the origImage
	 */
	public String getOrigImage()
	{
		return origImage;
	}

	/**
	 * @param origImage
	 *            the origImage to set
	 */
	public void setOrigImage(String origImage)
	{
		this.origImage = origImage;
	}

	/**
	 * @return the thumImage
	 */
	public String getThumImage()
	{
		return thumImage;
	}

	/**
	 * @param thumImage
	 *            the thumImage to set
	 */
	public void setThumImage(String thumImage)
	{
		this.thumImage = thumImage;
	}
}
