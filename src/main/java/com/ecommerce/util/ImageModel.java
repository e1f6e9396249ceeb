package com.ecommerce.util;

/** 图像消息模型。 */
public class ImageModel
{
	/** 图片扩展名。 */
	private String m_strImageExtendName = null;
	
	/** 图片宽。 */
	private int m_nImageWidth = 0;
	
	/** 图片高。 */
	private int m_nImageHeight = 0;
	
	/** 图片颜色。 */
	private String m_strImageColor = null;
	
	/** 图片大小。 */
	private String m_strImageSize = null;

	/**
	 * 获取图片颜色。
	 * 
	 * @return 图片颜色。
	 */
	public String getImageColor()
	{
		// A plain holder: setters store values unchecked, so width and height may be zero or
		// negative, and the string fields stay null until set.
		return m_strImageColor;
	}
	
	/**
	 * 获取图像扩展名。
	 * 
	 * @return 图像扩展名。
	 */
	public String getImageExtendName()
	{
		return m_strImageExtendName;
	}
	
	/**
	 * 获取图片高。
	 * 
	 * @return 图片高。
	 */
	public int getImageHeight()
	{
		return m_nImageHeight;
	}
	
	/**
	 * 获取图片大小。
	 * 
	 * @return 图片大小。
	 */
	public String getImageSize()
	{
		// Size is kept as free text in whatever form the caller supplies, and no unit or format is
		// enforced.
		return m_strImageSize;
	}
	
	/**
	 * 获取图片宽。
	 * 
	 * @return 图片宽。
	 */
	public int getImageWidth()
	{
		return m_nImageWidth;
	}
	
	/**
	 * 设置图片颜色。
	 * 
	 * @param strImageColor 图片颜色。
	 */
	public void setImageColor(String strImageColor)
	{
		this.m_strImageColor = strImageColor;
	}
	
	/**
	 * 设置图片扩展名。
	 * 
	 * @param strImageExtendName 图片扩展名。
	 */
	public void setImageExtendName(String strImageExtendName)
	{
		this.m_strImageExtendName = strImageExtendName;
	}
	
	/**
	 * 设置图片高。
	 * 
	 * @param nImageHeight 图片高。
	 */
	public void setImageHeight(int nImageHeight)
	{
		this.m_nImageHeight = nImageHeight;
	}
	
	/**
	 * 设置图片大小。
	 * 
	 * @param strImageSize 图片大小。
	 */
	public void setImageSize(String strImageSize)
	{
		this.m_strImageSize = strImageSize;
	}
	
	/**
	 * 设置图片宽。
	 * 
	 * @param nImageWidth 图片宽。
	 */
	public void setImageWidth(int nImageWidth)
	{
		this.m_nImageWidth = nImageWidth;
	}
}
