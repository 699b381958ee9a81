package com.fw.bdpet.util;

import com.fw.bdpet.R;

/**
 * Maps a collar's status and course to the resources that show them.
 */
public class CaseData {

    /**
     * The marker icon for a status: 0 not enabled, 1 moving, 2 still, 3 offline, 4 in arrears.
     * The course does not change the icon.
     */
    public static int returnIconInt(int course, int status) {
        switch (status) {
            case 1:
                return R.drawable.marker_moving;
            case 2:
                return R.drawable.marker_still;
            case 0:
            case 4:
                return R.drawable.marker_inactive;
            default:
                return R.drawable.marker_offline;
        }
    }

    /**
     * The compass direction of a course in degrees, one of eight 45 degree sectors centred on
     * each direction: 338 to 22 is north, 23 to 67 northeast, and so on.
     */
    public static int returnCourse(int course) {
        int c = ((course % 360) + 360) % 360;
        int sector = (int) Math.floor((c + 22.5) / 45) % 8;
        switch (sector) {
            case 0:
                return R.string.course_north;
            case 1:
                return R.string.course_northeast;
            case 2:
                return R.string.course_east;
            case 3:
                return R.string.course_southeast;
            case 4:
                return R.string.course_south;
            case 5:
                return R.string.course_southwest;
            case 6:
                return R.string.course_west;
            default:
                return R.string.course_northwest;
        }
    }
}
