/*
 * Converts raw camera frames in YUYV, YV12 or NV12 layout into planar I420: a full-size luma plane
 * followed by a quarter-size U plane and a quarter-size V plane. Each method allocates a new array
 * and returns it, without writing to the input. Width and height are used as given, so they must
 * match the frame.
 */
package com.zalnobex.common.utils.format;

/**
 * description : VideoUtils
 */
public class VideoFormatUtils {

    /**
     * 实现摄像头输出格式转换
     *
     * @param frame  原始字节码
     * @param width  图像宽度
     * @param height 图像高度
     */
    public static byte[] YUYVToI420(byte[] frame, int width, int height) {
        // The frame must hold two bytes per pixel and both sizes should be even; for example, 4x2
        // gives an 8-byte Y plane and 12 bytes in all.
        final int I420_SIZE = width * height * 3 / 2;
        byte[] mIsBuffer = new byte[I420_SIZE];
        final int frameSize = width * height;
        int mark = 0;
        int j = 0;
        // Luma is every even byte of the packed Y0 U Y1 V groups.
        for (int i = 0; i < frameSize; i++) {
            mIsBuffer[i] = frame[i * 2];
        }
        //将YUYV的UV的位置 转化成YUV的UV分量
        for (int i = 0; i < height; i++) {
            if (i % 2 != 0) {
                continue;
            }
            for (int k = 0; k < width / 2; k++) {
                if (k * 4 + 1 > width * 2) {
                    break;
                }
                // U is sampled from even rows only, at offset 1 of each group; for 4x2, row 0 puts
                // frame[1] and frame[5] at indexes 8 and 9.
                mIsBuffer[frameSize + mark * 2 * width / 4 + k] = frame[i * 2 * width + k * 4 + 1];
            }
            mark++;
        }
        for (int i = 0; i < height; i++) {
            if (i % 2 == 0) {
                continue;
            }
            for (int k = 0; k < width / 2; k++) {
                if (k * 4 + 3 > width * 2) {
                    break;
                }
                // V comes from odd rows only, at offset 3, into the plane starting at 5/4 of
                // frameSize; for 4x2, row 1 puts frame[11] and frame[15] at indexes 10 and 11.
                mIsBuffer[frameSize / 4 + frameSize + j * 2 * width / 4 + k] = frame[i * 2 * width + k * 4 + 3];
            }
            j++;
        }
        return mIsBuffer;
    }

    public static byte[] YV12ToI420(byte[] frame, int width, int height) {
        byte[] temp = new byte[frame.length];
        int yIndex = width * height;
        System.arraycopy(frame, 0, temp, 0, yIndex);
        int vIndex = width * height / 4 + width * height;
        // YV12 stores V before U, so the two chroma planes swap: the plane at 5/4 of the Y size
        // moves to follow Y, and the one right after Y moves to the end.
        System.arraycopy(frame, vIndex, temp, width * height, width * height / 4);
        System.arraycopy(frame, yIndex, temp, vIndex, width * height / 4);
        return temp;
    }

    public static byte[] NV12ToI420(byte[] frame, int width, int height) {
        byte[] ret = new byte[frame.length];
        int total = width * height;
        int quarter = total / 4;
        System.arraycopy(frame, 0, ret, 0, total);
        for (int i = 0; i < quarter; i += 1) {
            // Each interleaved pair is U then V: U goes to the plane right after Y, and V to the
            // last plane.
            int uvIndex = total + i * 2;
            ret[total + i] = frame[uvIndex];
            ret[total + quarter + i] = frame[uvIndex + 1];
        }
        return ret;
    }
}
