package com.quasavo.hxcbzs.trans.model;

/**
 * One tile of the main screen: its text and its drawable.
 */
public class CBMainLogo
{
	private final String name;		///< 显示名称
	private final int imageId;		///< 图标资源Id

	public CBMainLogo(String name, int imageId) {
		this.name = name;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}
