/*
 * Plays two roles. A root instance loads a layout file into a list of child instances, and each
 * child holds a name, a texture from the shared ContentManager cache, a position and its own
 * alpha. Callers then look children up by name, for example to build buttons, and draw the whole
 * list each frame through the static sprite batch. The context must be the GameActivity, since
 * load casts it to get Content.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A layout read from assets, and each of its objects. A layout file looks like
 * <layout width="1152" height="1100"><obj name="panel" image="gfx/rewardPanel" x="192" y="400"/></layout>
 * with x and y in native units and image a texture name as ContentManager takes it.
 */
public class CLayoutObj {
    public Vector2 pos = new Vector2();
    public Texture2D image;

    String name;
    float alpha = 1;
    final Context context;
    final Vector<CLayoutObj> objs = new Vector<CLayoutObj>();
    private final Color tmpColor = new Color();

    public CLayoutObj(Context context) {
        this.context = context;
    }

    /**
     * Reads assets/file. x and y are added to every object's position. width and height, when not
     * zero, are the size of an area (from x, y) in which the layout's width and height are centred;
     * zeros place the objects where the file says.
     */
    public void load(String file, float x, float y, float width, float height) {
        Element root;
        try {
            InputStream in = context.getAssets().open(file);
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read or parse failure becomes an unchecked exception, so a broken layout stops
            // the caller instead of leaving the list empty.
            throw new RuntimeException("Cannot read layout " + file, e);
        }
        // Example: an area width of 1280 with a layout width of 1152 adds 64 to x, which centres
        // the layout in the area.
        if (width != 0) {
            x += (width - Float.parseFloat(root.getAttribute("width"))) / 2;
        }
        if (height != 0) {
            y += (height - Float.parseFloat(root.getAttribute("height"))) / 2;
        }
        ContentManager content = ((GameActivity) context).Content;
        // Only direct obj children of the root are read, and an obj without a numeric x or y makes
        // parseFloat throw.
        for (Element e : MiscHelper.getElementsByTagName(root, "obj")) {
            CLayoutObj obj = new CLayoutObj(context);
            obj.name = e.getAttribute("name");
            // Objects that name the same image share one Texture2D through the managed cache; a
            // missing image gives null, which drawAll would then pass to Draw.
            obj.image = content.LoadManagedTexture2D(e.getAttribute("image"));
            obj.pos.X = x + Float.parseFloat(e.getAttribute("x"));
            obj.pos.Y = y + Float.parseFloat(e.getAttribute("y"));
            // Calling load again appends to objs rather than replacing them.
            objs.add(obj);
        }
    }

    /**
     * drawAll fades each child by that child's own alpha, so set this on an object taken from
     * getObjByName, not on the root.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Null when the layout has no object of that name.
     */
    public CLayoutObj getObjByName(String name) {
        for (CLayoutObj obj : objs) {
            // When names repeat, the first object in file order wins.
            if (obj.name.equals(name)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Draws every object in file order, each faded by its own alpha. Call between Begin and End.
     */
    public void drawAll(Color color) {
        for (CLayoutObj obj : objs) {
            // tmpColor is reused for every object to avoid allocation, so the colour passed in is
            // never changed.
            MiscHelper.getNewColorFromAlpha(color, tmpColor, obj.alpha);
            GameActivity.spriteBatch.Draw(obj.image, obj.pos, tmpColor);
        }
    }
}
