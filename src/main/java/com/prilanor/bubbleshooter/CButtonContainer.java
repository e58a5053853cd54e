/*
 * Collects buttons made from layout objects and, once per frame, reports the button that a tap was
 * released over. It uses the touch states GameActivity keeps for the current and the previous
 * frame. Buttons are checked in the order they were added, so where hit areas overlap the earliest
 * added button wins.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Vector2;

import java.util.Vector;

/**
 * The buttons of one panel. A button counts as pressed when a tap is lifted on it.
 */
public class CButtonContainer {
    MainActivity mainGame;
    Vector<CButton> buttons = new Vector<CButton>();

    public CButtonContainer(MainActivity mainGame) {
        this.mainGame = mainGame;
    }

    public CButton addButtonFromLayout(CLayoutObj layout, String name) {
        // The name must exist in the layout, because getObjByName gives null otherwise and CButton
        // reads that object's fields.
        CButton button = new CButton(layout.getObjByName(name));
        buttons.add(button);
        return button;
    }

    /**
     * The button a tap was lifted on in this frame, or null. currentObj is not used.
     */
    public CButton update(float elapsed, Object currentObj) {
        // A release is a frame where the previous state had a touch and the current one has none,
        // so the last position the finger was seen at is tested.
        if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
            Vector2 touchPosition = mainGame.previousToucheState.Position(0);
            for (CButton button : buttons) {
                if (button.rect.Intersects(touchPosition)) {
                    return button;
                }
            }
        }
        return null;
    }
}
