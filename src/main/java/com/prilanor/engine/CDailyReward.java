/*
 * Keeps a count of consecutive days in a small private file. update reads the saved day and count,
 * derives today's count, publishes it in rewardCount and writes both values back. The count stays
 * the same on the same day and grows by one on the next day. After a gap, or when the file cannot
 * be read, it falls back to 1.
 */
package com.prilanor.engine;

import java.util.TimeZone;

/**
 * The streak of calendar days on which the game was started. GameActivity.onResume brings it up
 * to date, so it runs at start and on every resume.
 */
public class CDailyReward {
    public static int rewardCount;

    // Holds two ints: the local day number of the last update and the count.
    private static final String FILE_NAME = "dailyReward";

    public static void update() {
        int today = today();
        int count = 1;
        try {
            CFile file = CFileSystem.openFileForReading(FILE_NAME);
            int day = file.readInt();
            int savedCount = file.readInt();
            file.close();
            // Example: with saved day 100 and count 3, today 100 gives 3, today 101 gives 4, and
            // today 102 or later gives 1.
            if (today == day) {
                count = savedCount;
            } else if (today == day + 1) {
                count = savedCount + 1;
            }
        } catch (Exception e) {
            // No file yet: the first start, day 1.
        }
        rewardCount = count;
        // The file is written even when nothing changed. A failed write is ignored, so the next
        // start reads the older day and count.
        try {
            CFile file = CFileSystem.openFileForWriting(FILE_NAME);
            file.writeInt(today);
            file.writeInt(count);
            file.close();
        } catch (Exception e) {
        }
    }

    /**
     * Days since 1970-01-01 in the default time zone, so a new day starts at local midnight.
     */
    private static int today() {
        long now = System.currentTimeMillis();
        // Example: with a zone offset of +2 h, 23:00 UTC already counts as 01:00 of the next local
        // day.
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
    }
}
