/*
 * Reports the total and free bytes of the file system holding the Android system root directory,
 * read through StatFs as a block count times the block size. Below API 18 it uses the int getters
 * and widens them to long before multiplying. Newer releases use the long getters.
 */
package com.fenvozo.stovelog.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long totalBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Widening before the multiply keeps the product from overflowing int: 1,000,000
            // blocks × 4096 bytes = 4,096,000,000, which is above the int maximum.
            long blockSize = (long) stat.getBlockSize();
            totalBlocks = (long) stat.getBlockCount() * blockSize;
        } else {
            totalBlocks = stat.getBlockCountLong() * stat.getBlockSizeLong();
        }
        return totalBlocks;
    }

    public static long getFreeStorageSize() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long availableBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = (long) stat.getBlockSize();
            // Available blocks are the blocks StatFs reports as usable by applications, so this
            // can be smaller than the free block count.
            availableBlocks = (long) stat.getAvailableBlocks() * blockSize;
        } else {
            availableBlocks = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }

        return availableBlocks;
    }
}
