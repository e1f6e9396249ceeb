/*
 * Fills the "allArea" request attribute for a page, and both methods return null. showDown takes
 * the children of the areaID area (default -1), using getDownValidArea when showAll is true and
 * getDownArea otherwise, then drops entries whose isValidArea is false. If nothing remains, the
 * list holds the requested area itself, so it is never empty.
 */
package com.ecommerce.command;

import cn.net.nvq.base.Area;

import com.business.util.ParamUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaCommand extends ParentCommand {

    public AreaCommand() {
        super();
    }

    public AreaCommand(ParentCommand input) {
        super(input);
    }

    public String showDown() {
        boolean delete = false;
        List _allArea = new ArrayList();
        long areapid = ParamUtils.getLongParameter(getRequest(), "areaID", -1);
        boolean showAll = ParamUtils.getBooleanParameter(getRequest(), "showAll", false);
        Area area = new Area(areapid);
        Area[] allArea = (showAll ? area.getDownValidArea() : area.getDownArea());

        for (int i = 0; i < allArea.length; i++) {
            if (allArea[i].isValidArea()) {
                _allArea.add(allArea[i]);
            } else {
                delete = true;
            }
        }

        // The array is rebuilt only when some entry was filtered out.
        if (delete) {
            allArea = (Area[]) _allArea.toArray(new Area[0]);
        }

        if (allArea.length == 0) {
            allArea = new Area[1];
            allArea[0] = area;
        }
        
        getRequest().setAttribute("allArea", allArea);
        return null;
    }

    public String showProvince() {
        getRequest().setAttribute("allArea", new Area().getDownArea());
        return null;
    }
}
