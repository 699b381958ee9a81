package com.fw.bdpet.util;

import android.graphics.PointF;

/**
 * Segment geometry for drawing fences.
 */
public class UtilLines {

    /**
     * Whether segment s1-e1 and segment s2-e2 meet. Touching counts: a shared corner, an end lying
     * on the other segment, or collinear segments that overlap.
     */
    public static boolean isIntersect(PointF s1, PointF e1, PointF s2, PointF e2) {
        double d1 = cross(s2, e2, s1);
        double d2 = cross(s2, e2, e1);
        double d3 = cross(s1, e1, s2);
        double d4 = cross(s1, e1, e2);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0))
                && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return (d1 == 0 && onSegment(s2, e2, s1))
                || (d2 == 0 && onSegment(s2, e2, e1))
                || (d3 == 0 && onSegment(s1, e1, s2))
                || (d4 == 0 && onSegment(s1, e1, e2));
    }

    /**
     * Cross product of (b - a) and (p - a): its sign tells which side of line a-b p lies on.
     */
    private static double cross(PointF a, PointF b, PointF p) {
        return ((double) b.x - a.x) * ((double) p.y - a.y) - ((double) b.y - a.y) * ((double) p.x - a.x);
    }

    /**
     * For p on the line a-b: whether p lies within the segment's box.
     */
    private static boolean onSegment(PointF a, PointF b, PointF p) {
        return Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x)
                && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y);
    }
}
