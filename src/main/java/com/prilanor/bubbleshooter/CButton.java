/*
 * Turns one named layout object into a tappable button whose hit area is fixed when the button is
 * built.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CRectangle;

/**
 * A button made from a layout object; its hit area is the object's image where it is placed.
 */
public class CButton {
    CLayoutObj layoutObj;
    CRectangle rect;

    public CButton(CLayoutObj layoutObj) {
        this.layoutObj = layoutObj;
        // The rectangle copies pos, so moving the layout object later does not move the hit area.
        rect = new CRectangle(layoutObj.pos, layoutObj.image.Width, layoutObj.image.Height);
    }
}
