/* Stand-in for the organisation library's NodeChecker (not available): written from this project's
 * implementation (permission/UserTreePermissionChecker). OrganizationTreeNodeObject asks it which
 * children a tree shows and which nodes may be picked. */
package cn.net.nvq.base.ui;

import com.business.b2c.util.LongList;
import com.business.b2c.util.StringList;

public interface NodeChecker {

	LongList checkDownNode(LongList lstUserID);

	StringList checkDownNode(StringList lstUserID);

	boolean checkDownNode(String user);

	boolean isCanSubmit(String userId);
}
