/*
 * Serializable public-field record for one image: an id, thumbnail and source paths, and a
 * selected flag that starts false.
 */
package com.example.modle;

import java.io.Serializable;

/**
 * 图片实体
 *
 */
public class ImageItem implements Serializable
{
	private static final long serialVersionUID = -7188270558443739436L;
	// 图片缩略路径
	public String thumbnailPath;
	// 图片源路径
	public String sourcePath;
	public boolean isSelected = false;
	public String imageId;
}
