/*
 * Reads MotionEvent's multi-touch constants and per-pointer coordinates through Reflector instead
 * of referencing those members directly. The constants are looked up once, when PointerCompat is
 * first used.
 */
package com.weibo.mobileads.util;

import android.view.MotionEvent;

public final class MotionEventCompat {
    private static Reflector reflector = new Reflector();

    public static final class PointerCompat {
        private static Reflector reflector = new Reflector();
        public static int actionPointerDown;


        public static int actionPointerUp;
        public static int actionMask;
        static{
            try{
                actionPointerDown = (Integer) Reflector.getStaticField(MotionEvent.class.getName(),
                        "ACTION_POINTER_DOWN");
                actionPointerUp = (Integer) Reflector.getStaticField(MotionEvent.class.getName(),
                        "ACTION_POINTER_UP");
                actionMask = (Integer) Reflector.getStaticField(MotionEvent.class.getName(),
                        "ACTION_MASK");
            } catch (Exception e) {
                // can't do anything
                e.printStackTrace();
                actionPointerDown = -1;
                actionPointerUp = -1;
                actionMask = 0xFF;
            }
        }

        public static float getX(MotionEvent event, int pointerIndex) {
            // Returns -1 when the reflective call gives null, so a caller cannot tell that apart
            // from a real coordinate of -1.
            final Object result = Reflector.invokeMethod(event, "getX", new Class<?>[] {
                    int.class
            }, new Object[] {
                pointerIndex
            });
            if (result != null) {
                return ((Float) result).floatValue();
            }
            return -1;
        }

        public static float getY(MotionEvent event, int pointerIndex) {
            // Same contract as getX, but the cast to Float happens before the null check.
            Float result = (Float) Reflector.invokeMethod(event, "getY", new Class<?>[] {
                    int.class
            }, new Object[] {
                pointerIndex
            });
            if (result != null) {
                return result.floatValue();
            }
            return -1;
        }
    }

}
