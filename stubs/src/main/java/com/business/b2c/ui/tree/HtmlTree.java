/* Stand-in for the business library's HTML tree widget (HtmlTree); skeleton until the issue that owns the user trees fills it. */
package com.business.b2c.ui.tree;

import cn.net.nvq.base.ui.OrganizationTreeNodeObject;

public class HtmlTree
{
	public HtmlTree()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public HtmlTree(OrganizationTreeNodeObject objRoot)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void reload()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String renderHTML()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setClosedImage(String strUrl)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setEmptyImage(String strUrl)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsAutoRefresh(boolean bAutoRefresh)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsShowNodeLink(boolean bShowNodeLink)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsSubmitFullPath(boolean bSubmitFullPath)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLeafImage(String strUrl)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLeafTarget(String strTarget)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setOpen(int nLevels)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setOpenImage(String strUrl)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setShowGroupIcon(boolean bShow)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setShowSingleIcon(boolean bShow)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setSubmitMode(int nMode)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setTreeName(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setTreePage(String strUrl)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
