/*
 * Static helpers for angles in degrees. They convert between plane angles and compass bearings,
 * compute wrapped differences, averages and triangle vertex angles, and map differences or
 * bearings to Chinese turn and direction words. Most numeric results pass through
 * DoubleFormatUtils.getDecOnePoint. getTwoAngleDiff is the core that getAverageAngle,
 * getTurnAction and getTurnDirection build on.
 */
package com.zalnobex.common.utils.angle;

import com.zalnobex.common.utils.format.DoubleFormatUtils;

import java.util.List;

public class AngleUtils {
    /**
     * 获取当前角度与正北方向（平面坐标系中90度）之间的夹角
     */
    public static double getAngleBetweenDnAndPlane(double angle) {
        // Maps x to 90 - x modulo 360, e.g. plane 90 gives 360, which wraps to 0, and plane -30
        // becomes 330 and then 120.
        angle = angle < 0 ? angle + 360 : angle;
        angle = 450 - angle;
        angle = angle<360 ? angle : angle - 360;
        return DoubleFormatUtils.getDecOnePoint(angle);
    }

    /**
     * 角度反向：获取与当前角度180度的角度
     */
    public static double getNegativeAngle(double angle) {
        // Expects input in [0, 360), e.g. 270 gives 450, which wraps to 90.
        double result = angle + 180;
        result = result < 360 ? result : result - 360;
        return DoubleFormatUtils.getDecOnePoint(result);
    }

    /**
     * 获取两个方向的角度差值(较小一侧)
     */
    public static double getTwoAngleAbsDiff(double angle1, double angle2) {
        // Takes the shorter way round, e.g. 350 and 10 differ by 340, which becomes 20.
        double diff = Math.abs(angle1 - angle2);
        if (diff > 180) diff = 360 - diff;
        return DoubleFormatUtils.getDecOnePoint(diff);
    }

    /**
     * 获取两个方向的角度差值(+右,-左)
     */
    public static double getTwoAngleDiff(double currentAngle, double destAngle) {
        // Result lies in [-180, 180]; positive means turning clockwise, e.g. from 350 to 10 the
        // raw -340 becomes +20.
        double diff = destAngle - currentAngle;
        if (diff > 180) {
            diff = diff - 360;
        } else if (diff < -180) {
            diff = diff + 360;
        }
        return DoubleFormatUtils.getDecOnePoint(diff);
    }

    /**
     * 获取N个角度平均值
     * @param angles N个角度
     * @return 角度平均值
     */
    public static float getAverageAngle(List<Float> angles) {
        float result = 0.0f;
        if (angles != null && angles.size() > 0) {
            // Offsets are averaged relative to the first angle so wrap-around does not skew them.
            // For example, [350, 20] gives an offset of 30 and a result of 350 + 15 = 365, which
            // wraps to 5. The first angle's zero offset counts in the divisor.
            float firstAngle = angles.get(0);
            float dis = 0.0f;
            for (int i = 1; i < angles.size(); i++) {
                dis += AngleUtils.getTwoAngleDiff(firstAngle, angles.get(i));
            }
            result = firstAngle + dis / angles.size();
            if (result < 0.0f) {
                result += 360.0f;
            } else if (result > 360.0f) {
                result -= 360.0f;
            }
        }

        return result;
    }

    /**
     *  获取平面三角形中以第一个点为顶点的角度
     * @return 取值 [0, 180]
     */
    public static double getPlaneTriangleAngle(double x1, double y1,
                                               double x2, double y2,
                                               double x3, double y3) {

        // The two atan2 calls give the directions from points 2 and 3 toward point 1. Their
        // difference, folded into [0, 180], is the vertex angle: for (0,0), (1,0), (0,1) it is
        // |180 - (-90)| = 270, which becomes 90.
        double k1 = Math.atan2(y1 - y2, x1 - x2);
        double k2 = Math.atan2(y1 - y3, x1 - x3);

        double angle = Math.abs(Math.toDegrees(k1) - Math.toDegrees(k2));
        if (angle > 180) angle = 360 - angle;

        return DoubleFormatUtils.getDecOnePoint(angle);
    }

    public static String getTurnAction(double currentAngle, double destAngle) {
        String action;
        // The signed difference picks a band, e.g. 90 gives a right turn. Anything beyond ±165
        // falls to the turn-around case, while exactly -165 and 165 still count as rear-left and
        // rear-right.
        double diff = getTwoAngleDiff(currentAngle, destAngle);
        if (diff < -120 && diff >= -165) {
            action = "向左后方转弯";
        } else if (diff <= -60 && diff >= -120) {
            action = "左转";
        } else if (diff <= -20 && diff > -60) {
            action = "向左前方小拐弯";
        } else if (diff < 20 && diff > -20) {
            action = "直行";
        } else if (diff < 60 && diff >= 15) {
            action = "向右前方小拐弯";
        } else if (diff <= 120 && diff >= 60) {
            action = "右转";
        } else if (diff <= 165 && diff > 120) {
            action = "向右后方转弯";
        } else {
            action = "向后转弯";
        }

        return action;
    }

    public static String getTurnDirection(double currentAngle, double destAngle) {
        String action;
        // Same bands as getTurnAction, but yielding relative positions (front, left-rear and so
        // on) instead of actions.
        double diff = getTwoAngleDiff(currentAngle, destAngle);
        if (diff < -120 && diff >= -165) {
            action = "左后方";
        } else if (diff <= -60 && diff >= -120) {
            action = "左方";
        } else if (diff <= -20 && diff > -60) {
            action = "左前方";
        } else if (diff < 20 && diff > -20) {
            action = "正前方";
        } else if (diff < 60 && diff >= 20) {
            action = "右前方";
        } else if (diff <= 120 && diff >= 60) {
            action = "右方";
        } else if (diff <= 165 && diff > 120) {
            action = "右后方";
        } else {
            action = "后方";
        }

        return action;
    }

    public static String getDirectionFormAngle(double angle) {
        String result;
        // Eight 45° sectors centred on the compass points, e.g. 30 gives northeast. North is
        // tested first because its sector spans 0.
        if (angle > 337.5 || angle <= 22.5) {
            result = "北";
        } else if (angle > 22.5 && angle <= 67.5) {
            result = "东北";
        } else if (angle > 67.5 && angle <= 112.5) {
            result = "东";
        } else if (angle > 112.5 && angle <= 157.5) {
            result = "东南";
        } else if (angle > 157.5 && angle <= 202.5) {
            result = "南";
        } else if (angle > 202.5 && angle <= 247.5) {
            result = "西南";
        } else if (angle > 247.5 && angle <= 292.5) {
            result = "西";
        } else {
            result = "西北";
        }

        return result;
    }
}
