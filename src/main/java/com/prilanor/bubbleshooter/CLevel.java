/*
 * Holds one level's file name, index and progress: stars, score, completion, needToComplete and a
 * locked flag. Load reads the level file as comma-separated lines and fills the game loop with
 * dots, one grid row per line. loadState and saveState move the progress fields to and from XML
 * attributes, and locked is not among them.
 */
package com.prilanor.bubbleshooter;

import android.content.res.AssetManager;
import android.os.Environment;

import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.xmlDocWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.w3c.dom.Element;

public class CLevel {
    MainActivity mainGame;
    String level;
    boolean completed = false;
    int stars;
    int score;
    int needToComplete = 0;
boolean locked = true;
    int index;
    CLevel(MainActivity mainGame, String _level, int _index)
    {
    this.mainGame = mainGame;
    level = _level;
        index = _index;
    }
    void Load()
    {
        AssetManager assetmanager = mainGame.getAssets();
        InputStream Stream = null;
        try {
           // With onSDCard set, the file comes from SDCardDirectory under external storage;
           // otherwise it comes from the app's bundled assets.
           if(GameActivity.onSDCard) {
               String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
               Stream = new FileInputStream(extStore + "/" + GameActivity.SDCardDirectory + "level/" + level);
           }
            else
               Stream = assetmanager.open("level/" + level);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader rdr = new BufferedReader(new InputStreamReader(Stream, Charset.forName("US-ASCII")));
        String line = null;
        try {
            line = rdr.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int y = 0;
        // The coin cap grows with the level: index 7 allows at most 3 coin dots.
        int maxCoins = index / 2;
        // rows alternate between even and odd columns
        boolean oddRow = false;
        while(line != null)
        {
            String [] words = line.split(",");
            int j = 0;
            for(int i = 0; i < words.length; i++)
            {

                // Even rows keep only even-indexed fields and odd rows only odd-indexed ones, so
                // the file's interleaved cells map to staggered rows. For example, the even row
                // "1,,2,,3" keeps fields 0, 2 and 4 as columns 0, 1 and 2.
                if(oddRow)
                {
                    if(i%2 == 0)
                        continue;
                }
                else
                {
                    if(i % 2 != 0)
                    {
                        continue;
                    }
                }
                String s = words[i];
                // An empty kept field leaves a gap but still advances the column.
                if(s.length() <= 0)
                {
                    j++;
                    continue;
                }
                // Letters map to special types: b bomb, c colour changer, d death and s stone.
                if(s.compareToIgnoreCase("b") == 0)
                    {
                    Dot d = mainGame.gameLoop.getFreeDot();
                    d.createNewDot(mainGame.gameLoop.bombType, j, y);
                }
               else if(s.compareToIgnoreCase("d") == 0)
                {
                    Dot d = mainGame.gameLoop.getFreeDot();
                    d.createNewDot(mainGame.gameLoop.deathType, j, y);
                }
               else if(s.compareToIgnoreCase("c") == 0)
                {
                    Dot d = mainGame.gameLoop.getFreeDot();
                    d.createNewDot(mainGame.gameLoop.colorChangerType, j, y);
                }
                else if(s.compareToIgnoreCase("s") == 0)
                    {
                    Dot d = mainGame.gameLoop.getFreeDot();
                    d.createNewDot(mainGame.gameLoop.stoneType, j, y);
                }
               else {
                   // Any other text must parse as a number; a NumberFormatException from parseInt
                   // is not caught here.
                   int type = Integer.parseInt(s);
                   Dot d = mainGame.gameLoop.getFreeDot();
                   d.createNewDot(type, j, y);
                   if (maxCoins > 0 && type > 0)
                   {

                       // Only positive types can become coins, and only while the cap lasts; each
                       // roll above 90 marks one and uses up one unit of the cap.
                       int ran1 = MainActivity.randomNext(100);
                       if(ran1 > 90) {
                           d.isCoin = true;
                           maxCoins--;

                       }
                   }

               }
                j++;
            }
            // Parity flips on every line, blank ones included, so each line is one row.
            oddRow = !oddRow;
            y++;
            try {
                line = rdr.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            rdr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads back the four attributes written by saveState.
     */
    public void loadState(Element e)
    {
        stars = MiscHelper.parseIntegerOfElementAttribute(e, "stars");
         score = MiscHelper.parseIntegerOfElementAttribute(e, "score");
        needToComplete = MiscHelper.parseIntegerOfElementAttribute(e, "needToComplete");
        completed = MiscHelper.parseBooleanOfElementAttribute(e, "completed");
    }
    public void saveState(xmlDocWriter w)
    {
        MiscHelper.writeAttribute(w, "stars", Integer.toString(stars));
        MiscHelper.writeAttribute(w, "score", Integer.toString(score));
        MiscHelper.writeAttribute(w, "needToComplete", Integer.toString(needToComplete));
        MiscHelper.writeAttribute(w, "completed", Boolean.toString(completed));
    }
}
