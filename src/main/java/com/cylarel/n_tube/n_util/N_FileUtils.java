package com.cylarel.n_tube.n_util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class N_FileUtils {
    public static File[] sortByDownloadRecentDate(File[] files){

        class ModifiedTimeComparator implements Comparator<File>{
            @Override
            public int compare(File file1, File file2) {
                long diff = file1.lastModified() - file2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }
        }
        Arrays.sort(files, new ModifiedTimeComparator());

        List<File> list=new ArrayList<>(Arrays.asList(files));
        Collections.reverse(list);
        return list.toArray(new File[list.size()]);
    }
}
